/*
 * Builds and shows two modal alert dialogs in the app's AppCompat alert style, straight from
 * static calls that keep no state between them. Each button handler only dismisses its dialog,
 * except Yes of the exit prompt, which also ends the activities.
 */
package com.zalvizo.vmcare.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.zalvizo.vmcare.R;

/**
 * The app's two plain dialogs: leaving the app from home, and a message with a title.
 */
public class CustomBox {

    /**
     * Asks before leaving; Yes finishes the activity and every one below it in the task.
     */
    public static void exitDialog(final Activity activity) {
        // Because setCancelable(false) is set below, Back and touches outside do nothing, so only
        // Yes or No can close this prompt.
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.app_name)
                .setMessage("Do you want to exit the app?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finishAffinity();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Left cancelable, so Back or a touch outside also closes it; the title and message are shown
     * as given, and nothing is reported back to the caller.
     */
    public static void messageDialog(Context context, String message, String title) {
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
