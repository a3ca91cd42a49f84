/*
 * Stand-in for the Places API of Google Play services (play-services-places, not served):
 * a small place search over the cities in cities.txt beside this file.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public interface Place {
    CharSequence getName();

    /**
     * "City, State, Country".
     */
    CharSequence getAddress();

    LatLng getLatLng();

    Locale getLocale();
}
