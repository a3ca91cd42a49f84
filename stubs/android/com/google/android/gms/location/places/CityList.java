/*
 * Stand-in for the Places API of Google Play services (play-services-places, not served):
 * a small place search over the cities in cities.txt beside this file.
 */
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The shipped cities (cities.txt: name|state|country|country code|latitude|longitude) and the
 * search over them.
 */
final class CityList {
    static final int MAX_PREDICTIONS = 5;
    private static List<City> cities;

    private CityList() {
    }

    static synchronized List<City> all() {
        if (cities == null) {
            cities = load();
        }
        return cities;
    }

    static City byId(String placeId) {
        for (City city : all()) {
            if (city.id.equals(placeId)) {
                return city;
            }
        }
        return null;
    }

    /**
     * Names starting with the query come first, then names with a word starting with it, then
     * addresses containing it; within each, places inside bounds come first.
     */
    static List<City> search(String query, final LatLngBounds bounds, AutocompleteFilter filter) {
        final String q = query.trim().toLowerCase(Locale.ROOT);
        List<City> found = new ArrayList<City>();
        if (q.isEmpty()) {
            return found;
        }
        for (City city : all()) {
            if (city.rank(q) < 3 && (filter == null || filter.accepts(city))) {
                found.add(city);
            }
        }
        Collections.sort(found, new Comparator<City>() {
            @Override
            public int compare(City a, City b) {
                int byRank = a.rank(q) - b.rank(q);
                if (byRank != 0) {
                    return byRank;
                }
                int byBounds = outside(a, bounds) - outside(b, bounds);
                return byBounds != 0 ? byBounds : a.name.compareTo(b.name);
            }
        });
        return found.size() > MAX_PREDICTIONS ? found.subList(0, MAX_PREDICTIONS) : found;
    }

    private static int outside(City city, LatLngBounds bounds) {
        return bounds != null && bounds.contains(city.latLng) ? 0 : 1;
    }

    private static List<City> load() {
        List<City> list = new ArrayList<City>();
        InputStream in = CityList.class.getResourceAsStream("cities.txt");
        if (in == null) {
            throw new IllegalStateException("cities.txt is missing beside " + CityList.class.getName());
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|");
                list.add(new City(f[0], f[1], f[2], f[3],
                        new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[5]))));
            }
            reader.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    static final class City implements Place, AutocompletePrediction {
        final String id;
        final String name;
        final String countryCode;
        final String address;
        final LatLng latLng;

        City(String name, String state, String country, String countryCode, LatLng latLng) {
            // IDs are built from the name and country code, unlike the opaque IDs of the Places
            // API; for example, "San Jose" with "US" gives "san-jose-us".
            this.id = (name + "-" + countryCode).toLowerCase(Locale.ROOT).replace(' ', '-');
            this.name = name;
            this.countryCode = countryCode;
            this.address = name + ", " + state + ", " + country;
            this.latLng = latLng;
        }

        int rank(String q) {
            String lower = name.toLowerCase(Locale.ROOT);
            if (lower.startsWith(q)) {
                return 0;
            }
            if (lower.contains(" " + q)) {
                return 1;
            }
            return address.toLowerCase(Locale.ROOT).contains(q) ? 2 : 3;
        }

        @Override
        public String getPlaceId() {
            return id;
        }

        /**
         * Styles the whole name, unlike the Places API, which applies matchStyle only to the parts
         * of the text that match the query.
         */
        @Override
        public CharSequence getPrimaryText(CharacterStyle matchStyle) {
            if (matchStyle == null) {
                return name;
            }
            SpannableString text = new SpannableString(name);
            text.setSpan(CharacterStyle.wrap(matchStyle), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return text;
        }

        @Override
        public CharSequence getName() {
            return name;
        }

        @Override
        public CharSequence getAddress() {
            return address;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }

        @Override
        public Locale getLocale() {
            return new Locale("en", countryCode);
        }
    }
}
