// Stand-in for the Google Maps Android API (not to be had here): the members this app calls, no more.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
