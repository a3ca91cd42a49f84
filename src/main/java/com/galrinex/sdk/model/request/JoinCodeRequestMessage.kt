/*
 * Builds a join-by-code request, with a gcm push entry only when the token is non-empty.
 */
package com.galrinex.sdk.model.request

class JoinCodeRequestMessage(
        token: String,
        val code: String,
        val referrer: String?,
        val call_id: Int,
        val videocodecs: HashMap<String, Int>
) {
    val type = SIG_JOIN
    val push = if (token.isEmpty()) null else Push("gcm", token)
    val platform = "mobile"
}
