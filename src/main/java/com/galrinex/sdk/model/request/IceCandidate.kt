/*
 * Holds ICE candidate fields, which are all optional and default to null.
 */
package com.galrinex.sdk.model.request

class IceCandidate(
        val sdpMid: String? = null,
        val sdpMLineIndex: Int? = null,
        val candidate: String? = null,
        val completed: Boolean? = null
)
