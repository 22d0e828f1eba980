package ir.rallevan.salesman;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import ir.rallevan.salesman.models.TrackLocation;
import ir.rallevan.salesman.mtools.MyDate;
import ir.rallevan.salesman.mtools.SettingDB;
import ir.rallevan.salesman.mtools.TrackingDB;

/**
 * Work-shift tracking, started and stopped by AttendanceActivity. While the "is_tracking" setting
 * is "true" it stores the device location in TrackingDB about once a minute (GPS and network
 * updates, where the permission is granted); AttendanceActivity sends the stored points with the
 * shift's exit. When "is_tracking" is anything else the service stops itself.
 */
public class TrackingService extends Service implements LocationListener {
    /**
     * Update interval asked of each provider.
     */
    static final long INTERVAL = 60 * 1000;
    /**
     * With two providers, a fix that comes sooner than this after the last stored one is dropped.
     */
    static final long MIN_GAP = 55 * 1000;
    LocationManager locationManager;
    long lastRecorded = 0;
    // One connection each for the life of the service, instead of a new helper for every fix.
    SettingDB settingDB;
    TrackingDB trackingDB;

    @Override
    public void onCreate() {
        super.onCreate();
        settingDB = new SettingDB(this);
        trackingDB = new TrackingDB(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isTracking()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // startService may reach a running service again; the updates are asked for only once.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (fine)
                start(LocationManager.GPS_PROVIDER);
            if (fine || coarse)
                start(LocationManager.NETWORK_PROVIDER);
        }
        return START_STICKY;
    }

    private void start(String provider) {
        try {
            locationManager.requestLocationUpdates(provider, INTERVAL, 0, this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission, or the device has no such provider.
        }
    }

    private boolean isTracking() {
        return settingDB.GetSetting("is_tracking").equals("true");
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        if (!isTracking()) {
            stopSelf();
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (lastRecorded > 0 && now - lastRecorded < MIN_GAP)
            return;
        lastRecorded = now;
        // Same fields as the point AttendanceActivity sends itself: Shamsi date, time, lat, lng.
        TrackLocation track = new TrackLocation();
        track.setDate(MyDate.getCurrentShamsidate());
        track.setTime(MyDate.getTimeSecond());
        track.setLat(location.getLatitude());
        track.setLng(location.getLongitude());
        trackingDB.newTrack(track);
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }

    @Override
    public void onDestroy() {
        if (locationManager != null)
            locationManager.removeUpdates(this);
        settingDB.close();
        trackingDB.close();
        super.onDestroy();
    }
}
