// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps): a marker as
// GoogleMap.addMarker made it from its options. A test may also build one to tap with
// GoogleMap.performMarkerClick.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
