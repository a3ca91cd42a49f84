package com.galrinex.sdk.model.request

/**
 * A local ICE candidate for the peer connection of channel; a candidate holding only
 * completed = true ends the gathering.
 */
class IceCandidateRequest(
        val type: String,
        val candidate: IceCandidate,
        val channel: String
)
