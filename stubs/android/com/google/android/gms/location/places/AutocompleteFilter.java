/*
 * Stand-in for the Places API of Google Play services (play-services-places, not served):
 * a small place search over the cities in cities.txt beside this file.
 */
package com.google.android.gms.location.places;

/**
 * Narrows a search to one country (ISO code). The app passes none.
 */
public final class AutocompleteFilter {
    private final String country;

    AutocompleteFilter(String country) {
        this.country = country;
    }

    boolean accepts(CityList.City city) {
        return country == null || country.equalsIgnoreCase(city.countryCode);
    }
}
