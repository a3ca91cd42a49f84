package com.galrinex.sdk.model.request

/**
 * Sent on a fresh socket after ours was lost: id is our own channel id from get_status.
 */
class ReconnectMessage(
        val id: String,
        val call_id: Int
) {
    val type = SIG_RECONNECT
}
