package com.galrinex.sdk.extensions

import android.view.View

/**
 * Call shape of [isVisible] (callers use both); in its own file so the two share no JVM class.
 */
fun View.isVisible(): Boolean = visibility == View.VISIBLE
