/*
 * Callbacks a view implements to receive selections, errors, GPS status and location.
 */
package com.zalvizo.vmcare.listeners;

import android.location.Location;

public interface AppView {

    void onSelect(int position);

    void onSelect(Object object,int position);

    void onError(String errorMessage);

    void gpsServiceStatus(String gpsStatus);
    void gpsLocation(Location l);
}
