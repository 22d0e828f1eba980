package ir.rallevan.salesman.mtools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * Asks android.location.LocationManager for GPS and network locations, where the permission is
 * granted, and keeps the newest one in Constants.mLocation for Constants.getmLocation.
 */
public class LocationManagerAmatis {

    // One listener for the whole app, so a second registration replaces the first instead of
    // adding another listener.
    private static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            Constants.mLocation = location;
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
        }
    };

    public LocationManagerAmatis(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean fine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (fine)
            start(locationManager, LocationManager.GPS_PROVIDER);
        if (fine || coarse)
            start(locationManager, LocationManager.NETWORK_PROVIDER);
    }

    private void start(LocationManager locationManager, String provider) {
        try {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (Constants.mLocation == null || last.getTime() > Constants.mLocation.getTime()))
                Constants.mLocation = last;
            locationManager.requestLocationUpdates(provider, 10000, 0, listener);
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission, or the device has no such provider.
        }
    }
}
