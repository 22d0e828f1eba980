// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Play services maps), which
// no registry here serves. No map is drawn: the fragment's view is an empty FrameLayout, and
// getMapAsync hands over one GoogleMap that only keeps what the app gives it.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Like the real one, the callback runs later on the main thread, so a test idles the main
     * looper before it reads the map. Every call gets the same GoogleMap.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
