// Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps). Nothing is
// drawn: it keeps the markers, polylines, camera position and listener it is given.
// getMarkers, getPolylines and performMarkerClick exist only in this stand-in, for tests.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_TERRAIN = 3;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap() {
    }

    public void setMapType(int type) {
    }

    /** The camera is at the update's target at once; null before the first move. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** The markers in the order they were added. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** The polylines in the order they were added. */
    public List<Polyline> getPolylines() {
        return polylines;
    }

    /** A tap on the marker: calls the marker click listener and returns its answer (false without one). */
    public boolean performMarkerClick(Marker marker) {
        if (onMarkerClickListener == null) return false;
        return onMarkerClickListener.onMarkerClick(marker);
    }
}
