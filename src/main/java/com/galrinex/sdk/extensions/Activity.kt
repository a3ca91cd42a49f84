/*
 * Hides the soft keyboard and clears focus from the activity's currently focused view.
 */
package com.galrinex.sdk.extensions

import android.app.Activity
import android.view.View
import android.view.WindowManager

internal fun Activity.hideKeyboard() {
    inputMethodManager
            .hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
    // This keeps the keyboard hidden when the window next gains focus.
    window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    currentFocus?.clearFocus()
}
