// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps).
// It only remembers what BitmapDescriptorFactory was asked for: a resource id (0 when none) or a
// default pin's hue (-1 when none).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    public int getResourceId() {
        return resourceId;
    }

    public float getHue() {
        return hue;
    }
}
