/*
 * Tests LocationAddress.getAddressFromLocation under Robolectric, with the platform Geocoder
 * replaced by FixedGeocoder, whose static list each test fills before its look-up. lookUp hands
 * the call a main-looper Handler, then alternates sleeping and idling the main looper until a
 * message arrives. The tests read that message's what code and its "address" string. A found
 * address is expected as what 1, with lines for street, country, state, city and postal code; no
 * address is expected as what 2, with no string.
 */
package com.zalvizo.vmcare.utils;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = LocationAddressTest.FixedGeocoder.class)
public class LocationAddressTest {

    /** A geocoder that answers every look-up with the same addresses. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static, so it outlives a single test; each test assigns it before looking up, or the
         * previous test's list would answer.
         */
        public static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns the list exactly as set.
            return addresses;
        }
    }

    private Message lookUp(int type) throws Exception {
        AtomicReference<Message> got = new AtomicReference<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles the Message once handleMessage returns, so a copy is kept to
                // preserve its what and data for the assertions.
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                got.set(copy);
            }
        };
        LocationAddress.getAddressFromLocation(12.97, 77.59, RuntimeEnvironment.getApplication(), handler, type);
        // Up to 100 rounds of 20 ms (about 2 s) give the look-up time to post its reply; idling
        // the main looper after each sleep delivers it. If nothing arrives, lookUp returns null.
        for (int i = 0; i < 100 && got.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return got.get();
    }

    /** 12 MG Road, Bangalore, without a postal code. */
    private static Address mgRoad() {
        // No postal code is set here, so tests that need one add it themselves.
        Address address = new Address(Locale.getDefault());
        address.setFeatureName("12");
        address.setThoroughfare("MG Road");
        address.setCountryName("India");
        address.setAdminArea("Karnataka");
        address.setLocality("Bangalore");
        return address;
    }

    @Test
    public void cityIsTheFourthLineOfTheDetailedAddress() throws Exception {
        Address address = mgRoad();
        address.setPostalCode("560001");
        FixedGeocoder.addresses = Collections.singletonList(address);

        Message msg = lookUp(1);

        assertEquals(1, msg.what);
        // Index 3 is the fourth line, after "12 MG Road", "India" and "Karnataka".
        assertEquals("Bangalore", msg.getData().getString("address").split("\n")[3]);
    }

    @Test
    public void aMissingPostalCodeLeavesTheLastLineEmpty() throws Exception {
        FixedGeocoder.addresses = Collections.singletonList(mgRoad());

        Message msg = lookUp(1);

        // The feature name and thoroughfare share the first line, and the missing postal code
        // leaves an empty final line after the last newline.
        assertEquals("12 MG Road\nIndia\nKarnataka\nBangalore\n", msg.getData().getString("address"));
    }

    @Test
    public void noAddressIsReportedAsFailure() throws Exception {
        FixedGeocoder.addresses = Collections.emptyList();

        Message msg = lookUp(1);

        assertEquals(2, msg.what);
        // A failed look-up puts no "address" key in the data, so the getter gives null.
        assertNull(msg.getData().getString("address"));
    }
}
