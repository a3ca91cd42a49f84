/*
 * Groups a WebRTC PeerConnection with its SDP observer, controller and ICE server list, and the
 * connection stays nullable and reassignable.
 */
package com.galrinex.sdk.model.connection

import com.galrinex.sdk.api.peerConnection.PeerConnectionController
import com.galrinex.sdk.api.peerConnection.SDPObserver
import org.webrtc.PeerConnection

data class PeerConnectionWrapper(
        var peerConnection: PeerConnection?,
        val sdpObserver: SDPObserver,
        val pcObserver: PeerConnectionController,
        val iceServers: ArrayList<PeerConnection.IceServer>
)
