/*
 * Shows an update prompt as soon as the object is constructed and reports the user's choice to the
 * callback as a DialogInterface button constant.
 */
package com.galrinex.sdk.dialogs

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import com.galrinex.sdk.R

internal class OutdatedProtocolVersionDialog(context: Context, callback: (Int) -> Unit) {
    init {
        AlertDialog.Builder(context, R.style.GrvMaterialAppCompatDialog)
                .setTitle(R.string.grv_please_update)
                .setMessage(R.string.grv_outdated_protocol_version_description)
                .setOnCancelListener { callback(DialogInterface.BUTTON_NEGATIVE) }
                .setNegativeButton(R.string.grv_ignore) { _, which -> callback(which) }
                .setPositiveButton(R.string.grv_update) { _, which -> callback(which) }
                .show().setCanceledOnTouchOutside(true)
    }
}
