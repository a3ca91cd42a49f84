/*
 * Builds a join-room request on the base signal message, and push is null when the token is empty.
 */
package com.galrinex.sdk.model.request

class JoinRoomRequestMessage(
        type: String,
        code: String,
        token: String,
        val call_id: Int,
        val videocodecs: HashMap<String, Int>
) : SignalRequestMessage(type, code) {
    val push = if (token.isEmpty()) null else Push("gcm", token)
}
