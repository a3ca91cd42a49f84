/*
 * Holds a call's immutable signaling values: initiator role, socket URL, ICE servers, channel and
 * protocol details.
 */
package com.galrinex.sdk.model.connection

import org.webrtc.PeerConnection

class SignalingParameters(
    val initiator: Boolean,
    val wssUrl: String,
    val iceServers: List<PeerConnection.IceServer>,
    val separated: Boolean,
    val channel: String,
    val pro: Boolean,
    val protocolVersion: String,
    val partyOrder: Int,
    val isCallerJoined: Boolean
)
