/*
 * Stand-in for GooglePlayServicesUtil of Google Play services (play-services-base): the Play
 * services app it asks about has no host here. The app asks it only before using the location
 * services, which stand in beside it (com.google.android.gms.location.LocationServices) on
 * Android's own LocationManager; so the answer is whether the device has one.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * The members the app calls; the rest come from GooglePlayServicesUtilLight, as in the library.
 */
public final class GooglePlayServicesUtil extends GooglePlayServicesUtilLight {

    private GooglePlayServicesUtil() {
    }

    /**
     * SUCCESS when the device has a location service, SERVICE_MISSING otherwise.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    /**
     * A dialog that tells the user what is missing; null for SUCCESS, which needs none. Nothing
     * can be installed from it here, so it only closes and requestCode is not used.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Location services")
                .setMessage("Location services are not available on this device (" + getErrorString(errorCode) + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
