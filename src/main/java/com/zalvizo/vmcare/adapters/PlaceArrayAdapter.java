/*
 * Supplies a filterable dropdown with Google Places autocomplete predictions for the typed text.
 * The Filter from getFilter calls getPredictions on the filter's worker thread. That call blocks
 * on a Places query limited by the constructor's LatLngBounds and AutocompleteFilter, copies each
 * prediction's place ID and primary text into a PlaceAutocomplete, and releases the buffer.
 * publishResults then replaces mResultList, which getCount and getItem read instead of
 * ArrayAdapter's own storage. Queries return results only after setGoogleApiClient has been given
 * a connected client.
 */
package com.zalvizo.vmcare.adapters;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class PlaceArrayAdapter extends ArrayAdapter<PlaceArrayAdapter.PlaceAutocomplete> implements Filterable {

    private static final String TAG = "PlaceArrayAdapter";
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;
    /**
     * Latest predictions; null before the first query and after a failed one, when getCount
     * reports 0.
     */
    private ArrayList<PlaceAutocomplete> mResultList;

    public PlaceArrayAdapter(Context context, int resource, LatLngBounds bounds,
                             AutocompleteFilter filter) {
        super(context, resource);
        mBounds = bounds;

        mPlaceFilter = filter;
    }

    /**
     * A null or not-yet-connected client is stored as null, so later queries log an error and
     * return nothing until a connected client is set.
     */
    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            mGoogleApiClient = null;
        } else {
            mGoogleApiClient = googleApiClient;
        }
    }

    @Override
    public int getCount() {
        // no results yet, or the last query failed
        return mResultList == null ? 0 : mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        // Valid only for positions below getCount(), because mResultList is null before any
        // results arrive.
        return mResultList.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                if (constraint != null) {
                    ArrayList<PlaceAutocomplete> resultList = getPredictions(constraint);
                    if (resultList != null) {
                        results.values = resultList;
                        results.count = resultList.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null constraint keeps the previous list. Otherwise the list is replaced, and
                // it becomes null when the query failed.
                if (constraint != null) {
                    mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                }
                // Zero results mark the data set invalid rather than changed.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    private ArrayList<PlaceAutocomplete> getPredictions(CharSequence constraint) {
        if (mGoogleApiClient != null) {
            Log.i(TAG, "Executing autocomplete query for: " + constraint);


            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                    mBounds, mPlaceFilter);

            // Blocks for up to 60 seconds; the returned buffer must be released on every path,
            // including the failure path below.
            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(60, TimeUnit.SECONDS);

            final Status status = autocompletePredictions.getStatus();

            Log.e(TAG, "status: " + status.getStatusCode());
            if (!status.isSuccess()) {
                Log.e(TAG, "Error getting place predictions: " + status.toString());
                autocompletePredictions.release();
                return null;
            }


            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");
            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            ArrayList<PlaceAutocomplete> resultList = new ArrayList<>(autocompletePredictions.getCount());
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();

                // Passing null to getPrimaryText returns the text with no styling on the matched
                // characters.
                resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                        prediction.getPrimaryText(null)
                ));


            }

            autocompletePredictions.release();

            return resultList;
        }
        Log.e(TAG, "Google API client is not connected.");
        return null;
    }

    /**
     * Holds a prediction's place ID and, in description, its primary text; toString returns that
     * text, which ArrayAdapter uses as the row label.
     */
    public class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence description;
        public CharSequence street;
        public CharSequence city;
        public CharSequence country;
        public CharSequence state;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }
}
