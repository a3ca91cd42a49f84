/*
 * Singleton that wraps a Google Play services client for fused location. buildGoogleClient creates
 * and connects the client, requestForLocationUpdates subscribes this object with a high-accuracy
 * request, and each fix that arrives in onLocationChanged is forwarded to a static
 * GpsBusinessListener. The client_connect flag is raised on connect and by the request call and
 * cleared on failure or removal; it gates removeUpdates and getCurrentGpsLocation. The listener
 * must be set before any fix arrives, because it is called without a null check.
 */
package com.zalvizo.vmcare.service;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.zalvizo.vmcare.listeners.GpsBusinessListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Get google Api Cient,Request for location updates,Location fetch
 */

public class GoogleClientService implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Public and static, so every holder of this class shares one client.
     */
    public static GoogleApiClient mLocationClient;
    PendingIntent mGeofencePendingIntent;
    LocationRequest mLocationRequest;
    public boolean client_connect = false;
    private static int UPDATE_INTERVAL;
    /**
     * Static initialisers run in order, so this starts at 0, the default of UPDATE_INTERVAL, and
     * gets a real value only when createLocationRequest runs.
     */
    private static long FASTEST_INTERVAL = UPDATE_INTERVAL;
    private static Context mContext;
    private static GpsBusinessListener gpsBusinessListener;
    private static final String TAG = "GoogleClient";
    private static GoogleClientService instance;

    private List<Geofence> mGeofenceList = new ArrayList<Geofence>();
    private boolean geoFence = false;

    /**
     * Writes time into both static intervals, so the fastest interval always equals the regular
     * one. For example, time 5000 gives setInterval(5000) and setFastestInterval(5000), in
     * milliseconds as LocationRequest expects.
     */
    public LocationRequest createLocationRequest(int time) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        UPDATE_INTERVAL = time;
        FASTEST_INTERVAL = UPDATE_INTERVAL;
        Log.e("UPDATE_INTERVAL", "  " + UPDATE_INTERVAL);

        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        return mLocationRequest;
    }

    private GoogleClientService() {
    }

    /**
     * Each call overwrites the static context even when the instance already exists, so later
     * client builds and permission checks use the context of the most recent caller.
     */
    public static GoogleClientService getInstance(Context context) {
        mContext = context;
        if (instance == null)
            instance = new GoogleClientService();
        return instance;
    }

    /**
     * Unsubscribes only while the flag is set and then clears it; the log line is written either
     * way.
     */
    public void removeUpdates() {
        if (client_connect) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            client_connect = false;
        }
        Log.d(TAG, "Location update stopped .......................");
    }

    public void buildGoogleClient() {


        // Each call builds a new client and replaces the static reference. connect is
        // asynchronous, and its outcome arrives later in onConnected or onConnectionFailed.
        mLocationClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Connect the client.
        mLocationClient.connect();

    }

    public void setGPSBusinessListener(GpsBusinessListener gpsListener) {
        gpsBusinessListener = gpsListener;
        Log.d(TAG, "Listener set");
    }

    public void removeGeoFence() {

        // Runs only when a client and a pending intent both exist and the geoFence flag is set.
        // The result callback clears the flag whether removal succeeded or failed, and logs the
        // status on failure.
        if (mLocationClient != null && mGeofencePendingIntent != null) {
            if (geoFence) {
                LocationServices.GeofencingApi.removeGeofences(
                        mLocationClient,
                        mGeofencePendingIntent
                ).setResultCallback(new ResultCallback<Status>() {

                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            geoFence = false;
                            Log.i(TAG, "remove Geofence");
                        } else {
                            geoFence = false;
                            Log.e(TAG, "Remove Geofence failed: " + status.getStatusMessage() + " : " + status.getStatusCode());
                        }
                    }
                });

            }
        }
    }

    public void requestForLocationUpdates(int fastestInterval) {

        // The flag is raised before the permission check, so it stays true even when the method
        // returns early without subscribing.
        client_connect = true;
        // Proceeds when either fine or coarse location is granted; only when both are denied does
        // it return silently.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient,
                createLocationRequest(fastestInterval), this);

        Log.d(TAG, "Location request initiated");
    }

    public void getCurrentGpsLocation() {

        if (client_connect) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Reads the last cached fix instead of waiting for a new one; a null result sends
            // nothing to the listener.
            Location mLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);

            if (mLocation != null) {
                gpsBusinessListener.gpsLocation(mLocation);
            }

        }

    }

    @Override
    public void onConnected(Bundle bundle) {

        Log.d(TAG, "Google Client connected");
        client_connect = true;
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Clearing the flag makes removeUpdates and getCurrentGpsLocation do nothing until a later
        // connect or request raises it again.
        client_connect = false;
        Log.d(TAG, "Google Client failed");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are dropped; any other fix goes straight to the static listener.
        if (location != null) {
            Log.d(TAG, "Location Update");
            gpsBusinessListener.gpsLocation(location);
        }
    }
}
