/*
 * Single callback that hands over a new Location fix.
 */
package com.zalvizo.vmcare.listeners;

import android.location.Location;

public interface GpsBusinessListener {
    void gpsLocation(Location l);
}
