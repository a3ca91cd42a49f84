/*
 * Stand-in for the Places API of Google Play services (play-services-places, not served):
 * a small place search over the cities in cities.txt beside this file.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.LocationServices;

/**
 * Entry point: GEO_DATA_API for GoogleApiClient.Builder.addApi, GeoDataApi for the queries.
 * The Api's client runs in the app itself, so a GoogleApiClient holding only this Api connects
 * without the Play services app.
 */
public final class Places {
    private static final Api.ClientKey<LocationServices.DeviceClient> CLIENT_KEY =
            new Api.ClientKey<LocationServices.DeviceClient>();
    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<Api.ApiOptions.NoOptions>(
            "Places.GEO_DATA_API", new LocationServices.DeviceClient.Builder(), CLIENT_KEY);
    public static final GeoDataApi GeoDataApi = new CityGeoDataApi();

    private Places() {
    }
}
