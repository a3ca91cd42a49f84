/*
 * Shows a one-button alert in the SDK dialog style and runs positiveAction when that button is
 * pressed.
 */
package com.galrinex.sdk.extensions

import android.content.Context
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import com.galrinex.sdk.R

internal fun Context.showAlertDialogSimple(@StringRes title: Int, @StringRes message: Int,
                                            @StringRes positiveText: Int = R.string.grv_ok,
                                            positiveAction: () -> Unit) {
    AlertDialog.Builder(this, R.style.GrvMaterialAppCompatDialog)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText, { di, _ ->
                positiveAction.invoke()
                // The action runs before the dismissal. Cancelling the dialog by back press skips
                // the action.
                di.dismiss()
            })
            .show()
}
