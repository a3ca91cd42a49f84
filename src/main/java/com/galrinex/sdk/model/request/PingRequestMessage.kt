/*
 * Builds a ping request with a fixed type and an id that is always 1.
 */
package com.galrinex.sdk.model.request

class PingRequestMessage {
    val type = SIG_PING
    @Suppress("unused")
    val id = 1
}
