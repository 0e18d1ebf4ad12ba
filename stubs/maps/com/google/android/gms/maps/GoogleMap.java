// Stand-in for the Google Maps Android API (not to be had here): the members this app calls, no more.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps what it is given (markers, circles, camera, map type) and shows it as plain text in the
 * view of the SupportMapFragment that holds it, so a run can read what the app put on the map.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final String[] TYPE_NAMES = {"NONE", "NORMAL", "SATELLITE", "TERRAIN", "HYBRID"};

    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng cameraTarget;
    private float cameraZoom = 2;
    private boolean buildingsEnabled;
    private boolean indoorEnabled;
    private TextView view;

    void showIn(TextView textView) {
        view = textView;
        show();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only stored and never listed, unlike the Maps API, which draws 3D buildings.
     */
    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setMapType(int type) {
        mapType = type;
        show();
    }

    /**
     * Returns nothing, where the Maps API returns the added Marker.
     */
    public void addMarker(MarkerOptions marker) {
        markers.add(marker);
        show();
    }

    public void addCircle(CircleOptions circle) {
        circles.add(circle);
        show();
    }

    public void clear() {
        markers.clear();
        circles.clear();
        show();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
        show();
    }

    /**
     * Moves at once, where the Maps API animates the camera over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void show() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder("Map type " + TYPE_NAMES[mapType] + "\n");
        text.append("Camera ").append(cameraTarget == null ? "not set" : cameraTarget)
                .append(String.format(Locale.US, " zoom %.0f\n", cameraZoom));
        for (MarkerOptions marker : markers) {
            text.append("Marker \"").append(marker.getTitle()).append("\" at ").append(marker.getPosition())
                    .append(" icon ").append(marker.getIcon() == null ? "none" : marker.getIcon().describe(view.getResources()))
                    .append('\n');
        }
        for (CircleOptions circle : circles) {
            text.append("Circle at ").append(circle.getCenter())
                    .append(String.format(Locale.US, " radius %.0f m fill #%08X\n", circle.getRadius(), circle.getFillColor()));
        }
        view.setText(text.toString().trim());
    }
}
