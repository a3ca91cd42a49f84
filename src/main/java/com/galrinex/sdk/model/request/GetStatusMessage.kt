package com.galrinex.sdk.model.request

/**
 * The callback's result tells our own channel id and the reconnection timeout.
 */
class GetStatusMessage(val call_id: Int) {
    val type = SIG_GET_STATUS
}
