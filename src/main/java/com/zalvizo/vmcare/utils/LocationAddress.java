/*
 * Reverse-geocodes a coordinate on a fresh background thread and reports the result to a Handler.
 * Success arrives as what=1 with the text under the "address" key of the message data. When no
 * address is found or the Geocoder fails, what=2 is sent with a null "address". The type argument
 * picks the layout: 0 gives the address lines followed by the locality, and any other value gives
 * five fixed lines.
 */
package com.zalvizo.vmcare.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationAddress {
    private static final String TAG = "LocationAddress";

    /**
     * Appending a null String to a StringBuilder, or concatenating it, would write the text
     * "null". Missing parts become empty text instead.
     */
    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    public static void getAddressFromLocation(final double latitude, final double longitude,
            final Context context, final Handler handler, final int type) {
        // Each call starts its own unpooled thread, which cannot be cancelled and holds the
        // context until the lookup ends.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    // At most one result is requested, and a null or empty list leaves result
                    // null.
                    List<Address> list = geocoder.getFromLocation(
                            latitude, longitude, 1);
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);
                        // sending back address lines and locality
                        StringBuilder sb = new StringBuilder();
                        // For example, address lines "12 Main St" and "Springfield 12345" with
                        // locality "Springfield" give "12 Main St\nSpringfield
                        // 12345\nSpringfield".
                        if (type == 0) {
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                sb.append(address.getAddressLine(i)).append("\n");
                            }
                            sb.append(orEmpty(address.getLocality()));

                        } else {
                            // The output is feature name plus thoroughfare, then country, admin
                            // area, locality and postal code, one per line. Missing fields leave
                            // empty lines, so the line positions stay fixed.
                            sb.append(orEmpty(address.getFeatureName()) + " " + orEmpty(address.getThoroughfare()));
                            sb.append("\n");
                            sb.append(orEmpty(address.getCountryName()));
                            sb.append("\n");
                            sb.append(orEmpty(address.getAdminArea()));
                            sb.append("\n");
                            sb.append(orEmpty(address.getLocality()));
                            sb.append("\n");
                            sb.append(orEmpty(address.getPostalCode()));

                        }
                        Log.e("address", sb.toString());
                        result = sb.toString();
                    }
                } catch (IOException e) {
                    // After an IOException, result stays null and the finally block reports
                    // failure.
                    Log.e(TAG, "Unable connect to Geocoder", e);
                } finally {
                    // The finally block runs however the try ends, so the handler receives one
                    // message per call. The message is delivered on the handler's own thread.
                    Message msg = Message.obtain();
                    msg.setTarget(handler);
                    if (result != null) {
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("address", result);
                        msg.setData(bundle);
                        msg.sendToTarget();
                    } else {
                        // The failure message still carries the "address" key, but its value is
                        // null, so receivers must branch on what.
                        msg.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putString("address", result);
                        msg.setData(bundle);
                        msg.sendToTarget();
                    }
                }
            }
        };
        thread.start();
    }
}
