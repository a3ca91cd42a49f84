/*
 * Stand-in for the Places API of Google Play services (play-services-places, not served):
 * a small place search over the cities in cities.txt beside this file.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;

/**
 * Answers from the shipped city list; a client that is not connected gets API_NOT_CONNECTED.
 */
final class CityGeoDataApi implements GeoDataApi {

    @Override
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                 LatLngBounds bounds, AutocompleteFilter filter) {
        if (client == null || !client.isConnected()) {
            return new LocalResult<AutocompletePredictionBuffer>(new AutocompletePredictionBuffer(
                    new Status(CommonStatusCodes.API_NOT_CONNECTED), Collections.<AutocompletePrediction>emptyList()));
        }
        return new LocalResult<AutocompletePredictionBuffer>(new AutocompletePredictionBuffer(
                Status.RESULT_SUCCESS, CityList.search(query, bounds, filter)));
    }

    @Override
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String placeId) {
        if (client == null || !client.isConnected()) {
            return new LocalResult<PlaceBuffer>(new PlaceBuffer(
                    new Status(CommonStatusCodes.API_NOT_CONNECTED), Collections.<Place>emptyList()));
        }
        CityList.City city = CityList.byId(placeId);
        if (city == null) {
            return new LocalResult<PlaceBuffer>(new PlaceBuffer(
                    new Status(CommonStatusCodes.ERROR, "No place " + placeId), Collections.<Place>emptyList()));
        }
        // The matched city itself serves as the Place, with a name, address, position and locale
        // but none of the phone number, website or rating a Places API place carries.
        return new LocalResult<PlaceBuffer>(new PlaceBuffer(Status.RESULT_SUCCESS, Collections.singletonList(city)));
    }
}
