// Stand-in for the Google Maps Android API (not to be had here): the members this app calls, no more.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean mapToolbarEnabled;
    boolean zoomControlsEnabled;

    /**
     * Only stored; the map's UI never changes.
     */
    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
