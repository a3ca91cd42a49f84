package com.galrinex.sdk.model.request

/**
 * The app's client id with the signature its backend made of the token.
 */
class ApiAuthMessage(
        val clientId: String,
        val signature: String,
        val call_id: Int
) {
    val type = SIG_API_AUTH
}
