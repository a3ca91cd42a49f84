/*
 * Callback set for incoming signalling. Each method reports one kind of server message or socket
 * state change, and most pass the raw WebSocketMessage for the receiver to read.
 */
package com.galrinex.sdk.interfaces

import com.galrinex.sdk.model.connection.SignalingParameters
import com.galrinex.sdk.model.response.WebSocketMessage

interface RoomSignalingEvents {
    fun onConnectedToRoom(params: SignalingParameters)
    fun onRemoteDescription(message: WebSocketMessage)
    fun onRemoteIceCandidate(message: WebSocketMessage, channel: String)
    fun onCallerLeft(channel: String)
    fun onReconnected(id: String)
    fun onBrokenConnection(id: String)
    /**
     * The message defaults to null, so implementers must handle a close that arrives with no
     * server message.
     */
    fun onChannelClose(message: WebSocketMessage? = null)
    fun onChannelError(throwable: Throwable)
    fun onCallback(message: WebSocketMessage)
    fun onMedia(message: WebSocketMessage)
    fun onRestart(params: SignalingParameters, sendReady: Boolean)
    fun onDestroy(channel: String)
    fun onSocketOpen()
    fun onCallTimeout(message: WebSocketMessage)
    fun onReservedCodeUnreachable(message: WebSocketMessage)
    fun onReservedCodeNonExist()
    fun onUnsupportedVersion()
    fun onOutdatedVersion()
    fun onIncomingRing(message: WebSocketMessage)
    fun onIncomingRinging()
    fun onPongReceived()
    fun onRoomLockChanged(locked: Boolean)
    fun onLineBusy(message: WebSocketMessage)
    fun onReceivedChatMessage(message: WebSocketMessage)
    /**
     * recordingIds here and state in onRecordingSpaceState are nullable, so an absent value
     * reaches the callback as null and must be checked.
     */
    fun onRecordingInfo(recordingIds: Array<String>?)
    fun onRecordingSpaceState(state: String?)
    fun updateVideoFitting(message: WebSocketMessage)
    fun onMuteStateChanged(message: WebSocketMessage)
}
