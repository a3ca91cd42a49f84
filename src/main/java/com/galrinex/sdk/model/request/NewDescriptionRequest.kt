/*
 * SDP payload with a caller-given type and its peer connection channel.
 */
package com.galrinex.sdk.model.request

class NewDescriptionRequest(
        val type: String,
        val sdp: SessionDescriptionRequest,
        val channel: String
)
