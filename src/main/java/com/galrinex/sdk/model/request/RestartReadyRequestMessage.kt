/*
 * Restart-ready payload naming a channel; the caller supplies the type string.
 */
package com.galrinex.sdk.model.request

class RestartReadyRequestMessage(
        val type: String,
        val channel: String
)
