/*
 * Stand-in for the Places API of Google Play services (play-services-places, not served):
 * a small place search over the cities in cities.txt beside this file.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {
    String getPlaceId();

    /**
     * The place's name, styled with matchStyle (plain for null).
     */
    CharSequence getPrimaryText(CharacterStyle matchStyle);
}
