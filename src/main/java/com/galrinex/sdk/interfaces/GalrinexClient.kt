/*
 * Declares the outgoing side of the signalling link. It sends chat, room-lock, recording,
 * authentication, ping, mute, login, logout, hangup and report messages, and it relays WebRTC SDP
 * and ICE data. It also covers joining, leaving and closing the room and its socket.
 */
package com.galrinex.sdk.interfaces

import com.galrinex.sdk.model.connection.CallConnectionParameters
import com.galrinex.sdk.model.connection.LoginParameters
import com.galrinex.sdk.model.connection.ReconnectParameters
import com.galrinex.sdk.model.request.IceCandidate
import org.webrtc.SessionDescription

interface GalrinexClient {

    fun sendChatMessage(message: String)
    fun sendLockRoom()
    fun sendUnlockRoom()
    fun sendGetStatus(callId: Int)
    fun sendStartRecording(callId: Int, recordingLayout: String)
    fun sendStopRecording(callId: Int)
    fun sendApiAuth(clientId: String, signature: String, callId: Int)
    fun sendApiAuthRequest(callId: Int)
    fun sendSocketPing()
    /**
     * ICE candidates, SDP, restart and restart-ready messages are each tagged with a channel
     * string, the same kind of channel value that RoomSignalingEvents passes back in callbacks
     * such as onRemoteIceCandidate and onCallerLeft.
     */
    fun sendLocalIceCandidate(candidate: IceCandidate, channel: String)
    fun sendSdp(sdp: SessionDescription, channel: String)
    fun sendRestart(channel: String)
    fun sendRestartReady(channel: String)
    fun sendSocketLogout(url: String)
    fun sendSetMuteState(muted: Boolean)
    fun sendSocketLogin(loginParameters: LoginParameters)
    fun sendSocketReconnect(reconnectParameters: ReconnectParameters)
    fun sendHangup(callId: Int)
    fun sendVideoFittingMode()
    fun sendReportCall(reportCallToken: String)
    fun joinRoom(connectionParameters: CallConnectionParameters, callId: Int)
    fun disconnectFromRoom()
    /**
     * Takes a flag choosing whether the socket closes with the room connection, while closeSocket
     * takes none.
     */
    fun closeRoomConnection(closeSocket: Boolean, callId: Int)
    fun closeSocket()
    fun notifyIceConnectionChange(isConnected: Boolean)
}
