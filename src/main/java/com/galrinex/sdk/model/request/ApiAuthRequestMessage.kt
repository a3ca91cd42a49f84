package com.galrinex.sdk.model.request

/**
 * Asks the server for a token that the app's backend signs; the callback's result carries it.
 */
class ApiAuthRequestMessage(val call_id: Int) {
    val type = SIG_API_AUTH_REQUEST
}
