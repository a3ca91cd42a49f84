/*
 * Delivers Location fixes plus a GPS status signal that takes no arguments.
 */
package com.zalvizo.vmcare.listeners;

import android.location.Location;

public interface GpsPresenterListener {
    void gpsLocation(Location l);
    void gpsStatus();
}
