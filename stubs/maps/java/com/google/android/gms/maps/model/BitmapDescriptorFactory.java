// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Play services maps).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, -1);
    }

    /** Like the real factory, a hue outside [0, 360) is refused. */
    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0 || hue >= 360)
            throw new IllegalArgumentException("Hue must be in the range [0, 360): " + hue);
        return new BitmapDescriptor(0, hue);
    }
}
