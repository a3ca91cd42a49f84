package com.galrinex.sdk.model.request

/**
 * Base of the join request: the message type and the lowercased code.
 */
open class SignalRequestMessage(
        val type: String,
        val code: String
)
