/*
 * Builds a login request carrying the auth token, and push is set only for a non-empty token.
 */
package com.galrinex.sdk.model.request

class LoginRequestMessage(
    token: String,
    val authToken: String
) {
    val type = SIG_LOGIN
    val push = if (token.isEmpty()) null else Push("gcm", token)
}
