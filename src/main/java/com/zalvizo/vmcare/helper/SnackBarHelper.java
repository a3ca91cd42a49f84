/*
 * Shows Snackbars that share one look: white background, black message text wrapped to at most
 * four lines, and a fixed action text colour. The four static methods differ in duration, in where
 * the message comes from and in what OK does. One plainly dismisses, one has no action and a long
 * timeout, one shows a fixed no-connection string, and one leaves the current Activity. Each
 * method needs a View that Snackbar.make can attach the bar to.
 */
package com.zalvizo.vmcare.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.zalvizo.vmcare.R;

public class SnackBarHelper {

    /* Loading SnackBar
        * Message should be passed
         */
    public static void showSnackBar(View v, String msg) {
        // Indefinite length keeps the bar up until OK is tapped. The local is final so the click
        // listener can capture it and dismiss it.
        final Snackbar snackBar = Snackbar.make(v, msg, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(Color.parseColor("#005a7f"));
        View snackbarView = snackBar.getView();
        snackbarView.setBackgroundColor(Color.parseColor("#ffffff"));
        // The message TextView is reached through the design library's snackbar_text id. Restyling
        // it after make and before show makes the changes appear on first display.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(4);
        textView.setTextColor(Color.BLACK);


        snackBar.setAction(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackBar.dismiss();
            }
        });
        snackBar.show();
    }

    /* Loading SnackBar
    * Message should be passed
     */
    public static void showSnackBarWithoutAction(View v, String msg) {
        // Long duration with no action, so the bar hides on its own after the timeout.
        Snackbar snackBar = Snackbar.make(v, msg, Snackbar.LENGTH_LONG)
                .setActionTextColor(Color.parseColor("#005a7f"));
        View snackbarView = snackBar.getView();
        snackbarView.setBackgroundColor(Color.parseColor("#ffffff"));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(4);
        textView.setTextColor(Color.BLACK);
        snackBar.show();
    }

    /**
     * Please Check Your Network Connection Snack Bar
     */
    public static void showNoInternetConnectionSnackBar(View v) {
        // Same as showSnackBar, but the text comes from a string resource instead of a caller
        // string.
        final Snackbar snackBar = Snackbar.make(v, R.string.no_internet_connection_available, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(Color.parseColor("#005a7f"));
        View snackbarView = snackBar.getView();
        snackbarView.setBackgroundColor(Color.parseColor("#ffffff"));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(4);  // show multiple line
        textView.setTextColor(Color.BLACK);


        snackBar.setAction(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                snackBar.dismiss();
            }
        });
        snackBar.show();
    }

    /* Loading SnackBar
           * Message should be passed
              */
    public static void showSnackBarWithAction(View v, String msg, final Context ctx, final Class activityClass, final String TicketId, final String ParkingId) {
        final Snackbar snackBar = Snackbar.make(v, msg, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(Color.parseColor("#005a7f"));
        View snackbarView = snackBar.getView();
        snackbarView.setBackgroundColor(Color.parseColor("#ffffff"));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(4);
        textView.setTextColor(Color.BLACK);


        snackBar.setAction(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Throws ClassCastException on the click, not when shown, if ctx is not an
                // Activity. OK leads on to activityClass, as backToScreen does, and closes this one;
                // without a class it only closes it.
                Activity act = (Activity) ctx;
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of activityClass in the task
                // to the front and closes those above it, instead of stacking a new copy.
                if (activityClass != null)
                    act.startActivity(new Intent(act, activityClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                act.finish();
                snackBar.dismiss();
            }
        });
        snackBar.show();
    }
}
