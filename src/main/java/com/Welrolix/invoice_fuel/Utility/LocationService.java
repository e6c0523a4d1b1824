package com.Welrolix.invoice_fuel.Utility;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Tracks the device's location while it runs, with the request home_activity checks the settings
 * for (high accuracy, every 10 s, no faster than 5 s, after 5 m of movement). The latest fix is
 * kept in lastLocation; nothing is sent.
 */
public class LocationService extends Service {
    public static Location lastLocation;

    private FusedLocationProviderClient locationClient;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            lastLocation = locationResult.getLastLocation();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setSmallestDisplacement(5);

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        try {
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            // no location permission: nothing is tracked
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("LOCAPI", intent.getStringExtra("username") + "," + intent.getStringExtra("api"));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        locationClient.removeLocationUpdates(locationCallback);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
