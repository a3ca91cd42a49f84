package com.galrinex.sdk.interfaces

import com.galrinex.sdk.model.request.IceCandidate
import org.webrtc.SessionDescription

/**
 * Events of the peer connections, reported on the peer connection executor; channel names the
 * peer connection.
 */
interface PeerConnectionEvents {
    fun onLocalDescription(sdp: SessionDescription, streamChanged: Boolean, channel: String)
    fun onIceConnected(channel: String)
    fun onIceDisconnected(channel: String)
    fun onIceCandidate(candidate: IceCandidate, channel: String)
    fun onRemoteMediaStreamChanged(hasVideo: Boolean, channel: String)
    fun onRenegotiationStarted(channel: String)
    fun onRenegotiationEnded(channel: String)
    fun onIceFailed(channel: String)
    fun onNoVideoSupport()
}
