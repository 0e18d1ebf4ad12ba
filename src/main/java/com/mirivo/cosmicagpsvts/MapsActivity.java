/*
 * Shows one tracked device as a marker on a Google map. The intent extras give the position as a
 * "lat,lng" string, plus the speed, device id, equipment type and ignition status. onCreate first
 * tries to get the map synchronously. If that yields nothing it requests the map asynchronously,
 * and onMapReady parses the same extras again and draws the marker. The ignition flag sets the
 * marker's title and icon, and the camera is centred on the marker and then animated to zoom 15.
 */
package com.mirivo.cosmicagpsvts;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    static final String TAG = "GOOGLE_MAPS";
    /**
     * Null until getMap or onMapReady supplies a map; setUpMap dereferences it without a check, so
     * it may only run once this is set.
     */
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // setUpMap uses mMap directly, so the map must be obtained before the extras are applied;
        // while getMap gives none, onMapReady applies them instead.
        setUpMapIfNeeded();
        String geolocation = getIntent().getStringExtra("geolocation");
        // The extra must be present and contain a comma: "12.97,77.59" gives lat 12.97 and lng
        // 77.59. A missing extra throws NullPointerException, a value without a comma throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        String[] latLngStr = geolocation.split(",");
        // Defaults to 0 when the extra is absent.
        double speed = getIntent().getDoubleExtra("speed", 0);
        String deviceId = getIntent().getStringExtra("deviceId");
        String equipType = getIntent().getStringExtra("equipType");
        // A missing extra counts as ignition off, so the marker is drawn as stopped.
        boolean isIgnitionOn = getIntent().getBooleanExtra("ignitionStatus", false);


        double lat = Double.valueOf(latLngStr[0]);
        double lng = Double.valueOf(latLngStr[1]);
        Log.d(TAG, "Geolocation lat,lng : " + lat + "," + lng);
        if (mMap != null) {
            setUpMap(lat, lng, speed, deviceId, equipType, isIgnitionOn);
        } else {
            // The map is not ready yet: onMapReady draws the marker once it is.
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only obtains and configures the map if it is still missing; it draws no marker.
        setUpMapIfNeeded();
    }

    /**
     * The UI settings are applied only to a map returned by getMap; a map delivered through
     * onMapReady goes straight to setUpMap without them.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            if (mMap != null) {
                UiSettings uiSettings = mMap.getUiSettings();
                uiSettings.setMapToolbarEnabled(true);
                uiSettings.setZoomControlsEnabled(true);
                mMap.setBuildingsEnabled(true);
                mMap.setIndoorEnabled(true);
            }
        }
    }

    private void setUpMap(double lat, double lng, double speed, String deviceId, String equipType, boolean isIgnitionOn) {
        Log.d(TAG, "LatLng : " + lat + "," + lng);
        LatLng latLng = new LatLng(lat, lng);
        Log.d(TAG, "LatLng Obj : " + latLng);

        MarkerOptions marker = new MarkerOptions();

        marker.position(latLng);
        if (isIgnitionOn) {
            // "%.0f" rounds to a whole number: with the ignition on and a speed of 42.6 the title
            // reads "<deviceId> Moving, 43 km/h".
            marker.title(deviceId + " Moving, "  + String.format("%.0f", speed) + " km/h");
            // Utils picks the drawable from the equipment type and the ignition state, so moving
            // and stopped icons can differ for the same type.
            int moving_res_id = Utils.getResourceIdFromEquipmentType(equipType, isIgnitionOn);
            marker.icon(BitmapDescriptorFactory.fromResource(moving_res_id));
        } else {
            int stopped_res_id = Utils.getResourceIdFromEquipmentType(equipType, isIgnitionOn);
            marker.icon(BitmapDescriptorFactory.fromResource(stopped_res_id));
            marker.title(deviceId + " Stopped");
        }
        mMap.addMarker(marker);
        // moveCamera centres on the point at once; the animation that follows only changes the
        // zoom around that same target.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)      // Sets the center of the map to our location
                .zoom(15)             // Sets the zoom
                .build();             // Creates a CameraPosition from the builder
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The locals from onCreate are gone by now, so the extras are read and parsed again, with
        // the same preconditions on "geolocation".
        mMap = map;
        String[] latLngStr = getIntent().getStringExtra("geolocation").split(",");
        setUpMap(Double.valueOf(latLngStr[0]), Double.valueOf(latLngStr[1]), getIntent().getDoubleExtra("speed", 0),
                getIntent().getStringExtra("deviceId"), getIntent().getStringExtra("equipType"),
                getIntent().getBooleanExtra("ignitionStatus", false));
    }

}
