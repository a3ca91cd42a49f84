package com.galrinex.sdk.extensions

import okhttp3.HttpUrl

fun String.toUrl(): HttpUrl = HttpUrl.get(this)

/**
 * A direct code is the callee's own code, given as a separate extra; an empty one means none.
 */
fun String.isDirectCode(): Boolean = isNotEmpty()

/**
 * Call duration or countdown text: m:ss, or h:mm:ss from one hour on.
 */
fun formatTime(seconds: Int): String {
    val hours = seconds / 3600
    val minutes = seconds % 3600 / 60
    val secs = seconds % 60
    return if (hours > 0) String.format("%d:%02d:%02d", hours, minutes, secs)
    else String.format("%d:%02d", minutes, secs)
}
