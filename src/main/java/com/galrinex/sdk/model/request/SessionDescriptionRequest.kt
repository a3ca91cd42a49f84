package com.galrinex.sdk.model.request

/**
 * An SDP as it travels: "offer", "answer" or "pranswer", and the SDP text. Incoming descriptions
 * have the same shape.
 */
class SessionDescriptionRequest(
        val type: String?,
        val sdp: String
)
