/*
 * Holds the inputs for starting a call, and only the referrer is normalised.
 */
package com.galrinex.sdk.model.connection

import com.galrinex.sdk.extensions.isDirectCode

class CallConnectionParameters(
    val channelIdentifier: String,
    val gcmToken: String,
    val directCode: String,
    referrer: String,
    val shuffleUid: String
) {
    /**
     * An empty referrer becomes null, so callers need to check only for null.
     */
    val referrer = referrer.takeIf { it.isNotEmpty() }

    fun isDirectCode() = directCode.isDirectCode()
}
