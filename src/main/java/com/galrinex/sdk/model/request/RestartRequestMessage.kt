package com.galrinex.sdk.model.request

/**
 * Asks the other side to restart the peer connection of channel; it answers restart_ready.
 */
class RestartRequestMessage(
        val type: String,
        val channel: String
)
