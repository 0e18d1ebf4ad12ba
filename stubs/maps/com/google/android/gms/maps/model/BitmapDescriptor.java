// Stand-in for the Google Maps Android API (not to be had here): the members this app calls, no more.
package com.google.android.gms.maps.model;

import android.content.res.Resources;

/** A marker icon: a drawable resource, or the default marker in a hue. */
public final class BitmapDescriptor {
    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /**
     * Not in the Maps API, whose BitmapDescriptor is opaque.
     */
    public String describe(Resources resources) {
        return resourceId != 0 ? resources.getResourceEntryName(resourceId) : "default hue " + Math.round(hue);
    }
}
