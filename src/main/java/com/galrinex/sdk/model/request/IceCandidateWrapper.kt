/*
 * Pairs a WebRTC IceCandidate with an optional completed flag, which defaults to null.
 */
package com.galrinex.sdk.model.request

import org.webrtc.IceCandidate

data class IceCandidateWrapper(
        val iceCandidate: IceCandidate,
        val completed: Boolean? = null
)
