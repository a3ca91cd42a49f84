/*
 * Routes location fixes from one of two sources to a single presenter listener. startGPSService
 * either binds GpsService, whose connection callback registers this object as the service's
 * listener, or builds a Google API client and runs a location-settings check whose success starts
 * updates. Either source calls gpsLocation, which forwards each fix to the presenter listener set
 * through setGPSPresenterListener, so that listener must be set before the first fix arrives. The
 * instance, context, presenter listener and intervals are static and shared by every caller.
 * stopGPSService must be called with the same flag choice as startGPSService to undo the matching
 * path.
 */
package com.zalvizo.vmcare.business;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.listeners.GpsBusinessListener;
import com.zalvizo.vmcare.listeners.GpsPresenterListener;
import com.zalvizo.vmcare.service.GoogleClientService;
import com.zalvizo.vmcare.service.GpsService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class GpsServiceBusiness implements GpsBusinessListener {
    static Context mContext;
    GpsService gpsService;
    private static final String TAG = "GPSBusiness";
    private static GpsServiceBusiness instance = null;
    private static GpsPresenterListener gpsPresenterListener = null;
    private static int UPDATE_INTERVAL;
    /**
     * Initialized once at class load, while UPDATE_INTERVAL is still 0, so this stays 0; later
     * writes to UPDATE_INTERVAL never change it.
     */
    private static long FASTEST_INTERVAL = UPDATE_INTERVAL;
    /**
     * Remembers the context that performed the bind, so unbinding uses that same context even if
     * getInstance has since replaced mContext.
     */
    private Context mBoundContext;

    private GpsServiceBusiness() {

    }

    /**
     * Lazily creates the single instance, but every call replaces the shared context, so binding,
     * settings checks and the resolution dialog all use the most recent caller's context.
     */
    public static GpsServiceBusiness getInstance(Context context) {
        if (instance == null) {
            instance = new GpsServiceBusiness();
        }
        mContext = context;
        return instance;
    }

    public void setGPSPresenterListener(GpsPresenterListener gpsPresenterListener) {
        // Writes the static field, so the listener is shared by every reference to this class.
        this.gpsPresenterListener = gpsPresenterListener;
    }

    /**
     * true binds GpsService and waits for mConnection to deliver the running service; false builds
     * the Google client and checks location settings before any updates start.
     */
    public void startGPSService(boolean isServiceNeeded, int update_interval) {
        UPDATE_INTERVAL = update_interval;
        if (isServiceNeeded) {
            // This local instance is used here only to supply the class for the Intent; the
            // running service reaches this class later through mConnection.
            GpsService gpsService = new GpsService(update_interval);
            Intent i = new Intent(mContext, gpsService.getClass());
            mContext.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
            mBoundContext = mContext;
        } else {
            GoogleClientService mGoogleClientService = GoogleClientService.getInstance(mContext);
            mGoogleClientService.setGPSBusinessListener(this);
            mGoogleClientService.buildGoogleClient();
            // Must follow buildGoogleClient, because it passes the static client that call sets
            // up.
            gpsSettings(GoogleClientService.mLocationClient, isServiceNeeded, update_interval);

        }
    }

    /**
     * true undoes the bound-service path: it stops updates on the connected service, if any, and
     * unbinds once, clearing mBoundContext so a repeated call skips the unbind. false removes
     * updates from the Google client.
     */
    public void stopGPSService(boolean dontRequestLocation) {
        if (dontRequestLocation) {
            if (gpsService != null) {
                gpsService.removeUpdates();
            }
            if (mConnection != null && mBoundContext != null) {
                mBoundContext.unbindService(mConnection);
                mBoundContext = null;
            }
        } else {
            GoogleClientService mGoogleClientService = GoogleClientService.getInstance(mContext);
            mGoogleClientService.removeUpdates();
        }
    }

    /**
     * On connect, casts the binder to GpsService.LocalBinder, keeps the service, hands it the
     * current context and registers this object for its fixes; on disconnect it drops the
     * reference so stopGPSService won't call a dead service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            GpsService.LocalBinder b = (GpsService.LocalBinder) binder;
            gpsService = b.getService();
            gpsService.setContext(mContext);
            setListener(gpsService);
            Log.d(TAG, "Service Binded");
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "Service Unbinded");
            gpsService = null;
        }
    };


    void setListener(GpsService locationService) {
        locationService.setGPSBusinessListener(this);
    }

    @Override
    public void gpsLocation(Location location) {
        // Throws a NullPointerException if no presenter listener has been set.
        gpsPresenterListener.gpsLocation(location);
    }

    public void getCurrentGpsLocation() {
        GoogleClientService mGoogleClientService = GoogleClientService.getInstance(mContext);
        mGoogleClientService.getCurrentGpsLocation();
    }


    /**
     * Builds a high-accuracy request using update_interval and FASTEST_INTERVAL (0), then asks the
     * settings API whether the device meets it. The result arrives asynchronously in onResult.
     * Status codes other than the three handled ones do nothing.
     */
    public void gpsSettings(final GoogleApiClient mGoogleApiClient, boolean isServiceNeeded, int update_interval) {

        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        UPDATE_INTERVAL = update_interval;
        Log.e("UPDATE_INTERVAL","  "+UPDATE_INTERVAL);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        GoogleClientService mGoogleClientService = GoogleClientService.getInstance(mContext);
                        // Reads the static interval when the callback runs, so a later
                        // startGPSService call made before the result arrives changes which
                        // interval is used.
                        mGoogleClientService.requestForLocationUpdates(UPDATE_INTERVAL);
                        break;
                    // mContext must be an Activity here or the cast throws; the user's answer
                    // returns to that activity's onActivityResult with request code 101. A failed
                    // send is only printed.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(
                                    (Activity) mContext,
                                    101);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog; the caller's wait ends.
                        Common.dismissDialog();
                        break;
                }
            }
        });
    }
}
