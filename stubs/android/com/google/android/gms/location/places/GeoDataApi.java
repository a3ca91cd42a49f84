/*
 * Stand-in for the Places API of Google Play services (play-services-places, not served):
 * a small place search over the cities in cities.txt beside this file.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.maps.model.LatLngBounds;

public interface GeoDataApi {

    /**
     * Up to five places whose name or address matches query, those inside bounds first.
     */
    PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                          LatLngBounds bounds, AutocompleteFilter filter);

    /**
     * The place with that id, as a buffer of one.
     */
    PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String placeId);
}
