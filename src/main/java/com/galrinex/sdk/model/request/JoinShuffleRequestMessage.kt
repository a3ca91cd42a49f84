/*
 * Join-shuffle payload; the caller supplies the type, uid and call_id.
 */
package com.galrinex.sdk.model.request

class JoinShuffleRequestMessage(
        val type: String,
        val uid: String,
        val call_id: Int
)
