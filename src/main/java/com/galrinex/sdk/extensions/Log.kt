package com.galrinex.sdk.extensions

import com.galrinex.sdk.ui.CallActivity
import timber.log.Timber

/**
 * Breadcrumbs of a call: logged, and handed to the first-party debug listener when there is one.
 */
fun logCs(message: String) {
    Timber.tag("Galrinex").i(message)
    CallActivity.debugListener?.logMessage(message)
}

/**
 * Non-fatal problems: logged, and handed to the first-party debug listener when there is one.
 */
fun logCs(throwable: Throwable) {
    Timber.tag("Galrinex").w(throwable)
    CallActivity.debugListener?.logThrowable(throwable)
}

@JvmName("logCsMessage")
fun String.logCs() = logCs(this)

@JvmName("logCsThrowable")
fun Throwable.logCs() = logCs(this)

fun logDebug(message: String) {
    Timber.tag("Galrinex").d(message)
}

fun logError(message: String) {
    Timber.tag("Galrinex").e(message)
}
