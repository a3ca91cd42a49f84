/*
 * Stand-in for the Places API of Google Play services (play-services-places, not served):
 * a small place search over the cities in cities.txt beside this file.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

/**
 * The answer to getPlaceById.
 */
public class PlaceBuffer implements Result {
    private final Status status;
    private final List<? extends Place> places;

    PlaceBuffer(Status status, List<? extends Place> places) {
        this.status = status;
        this.places = places;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public Place get(int index) {
        return places.get(index);
    }

    /**
     * Third-party attributions to show with the places; the shipped list needs none.
     */
    public CharSequence getAttributions() {
        return null;
    }

    /**
     * Frees the buffer's data; the places of the shipped list hold nothing to free.
     */
    public void release() {
    }
}
