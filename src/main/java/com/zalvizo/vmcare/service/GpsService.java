/*
 * Bound Android service that takes fixes directly from the platform GPS provider and forwards each
 * one to a GpsBusinessListener. A client binds, gets this instance through LocalBinder, calls
 * setContext and then setGPSBusinessListener. setGPSBusinessListener immediately calls
 * getLocation, which subscribes using the stored minimum time and a 10 metre minimum distance;
 * removeUpdates ends the subscription. Subscribing happens only while the GPS provider is enabled
 * and at least one location permission is granted.
 */
package com.zalvizo.vmcare.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.zalvizo.vmcare.listeners.GpsBusinessListener;

/**
 * Get Service,Get location from GPS
 */

public class GpsService extends Service implements LocationListener {

    private static final String TAG = "GPSService";

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static long MIN_TIME_BW_UPDATES;

    // Flag for GPS status
    boolean isGPSEnabled = false;

    // Flag for whether location can be obtained
    boolean canGetLocation = false;

    Location location = null; // Location
    LocationManager locationManager;
    Context mContext;
    private IBinder gpsBinder = new LocalBinder();
    private GpsBusinessListener gpsBusinessListener;

    /**
     * Writes the shared static interval, so the value from the most recently constructed instance
     * applies to every later subscription.
     */
    public GpsService(int timeBetweenUpdates) {
        MIN_TIME_BW_UPDATES = timeBetweenUpdates;

    }

    /**
     * Lets a component bound in the same process get this service object directly and call its
     * methods.
     */
    public class LocalBinder extends Binder {
        public GpsService getService() {
            return GpsService.this;
        }
    }

    public void removeUpdates() {

        // Returns without unsubscribing when neither location permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (locationManager != null) {
            Log.d(TAG, "Updates removed");
            locationManager.removeUpdates(GpsService.this);
        }

    }

    /**
     * Function to check GPS status
     */
    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the intent.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public IBinder onBind(Intent intent) {

        return gpsBinder;
    }


    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are skipped, and the listener must already be set because it is called
        // without a check.
        if (location != null) {
            Log.d(TAG, "Location Changed");
            gpsBusinessListener.gpsLocation(location);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, "Provider Enabled" + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, "Provider Disabled" + provider);
    }

    public void setGPSBusinessListener(GpsBusinessListener gpsListener) {
        gpsBusinessListener = gpsListener;
        Log.d(TAG, "Listener set");
        // Setting the listener also starts the subscription, so setContext must come first;
        // otherwise the null context makes getLocation throw inside its own try block.
        getLocation();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Subscribes only while the location field is null. Any exception is caught and its stack
     * trace printed, so the caller never sees a failure.
     */
    public void getLocation() {
        try {
            locationManager = (LocationManager) mContext
                    .getSystemService(LOCATION_SERVICE);
            // getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            Log.d(TAG, "isGPSENABLED: " + isGPSEnabled);

            if (isGPSEnabled && isGPSEnabled) {
                // canGetLocation turns true as soon as the provider is enabled, even if the
                // permission check below then returns.
                this.canGetLocation = true;
                if (location == null) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // The stored interval and the 10 metre distance are the minimums the provider
                    // uses before delivering a new fix to onLocationChanged.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d(TAG, "Location enabled");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
