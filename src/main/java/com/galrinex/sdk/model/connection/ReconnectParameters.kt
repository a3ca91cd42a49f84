package com.galrinex.sdk.model.connection

/**
 * Reconnecting a lost socket: our own channel id (from get_status) and the request's call id.
 */
class ReconnectParameters(val id: String, val callId: Int)
