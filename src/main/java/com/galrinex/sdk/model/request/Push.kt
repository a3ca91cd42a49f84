package com.galrinex.sdk.model.request

/**
 * Push registration sent with join and login: the push service and this device's token.
 */
class Push(
        val type: String,
        val token: String
)
