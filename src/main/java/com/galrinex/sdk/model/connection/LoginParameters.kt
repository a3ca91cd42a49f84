package com.galrinex.sdk.model.connection

/**
 * First-party login on the signalling socket: the push token and the user's auth token.
 */
class LoginParameters(val gcmToken: String, val authToken: String)
