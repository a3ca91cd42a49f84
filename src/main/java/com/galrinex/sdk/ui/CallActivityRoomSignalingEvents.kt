/*
 * Receives room signaling events and forwards them to the CallActivity. Most events are wrapped in
 * a task object that holds this adapter and the event data. That task is posted with
 * runOnUiThread, so the activity handles it on the main thread. Socket open, channel error and
 * pong events call the activity directly on the calling thread. Incoming ring messages are
 * dropped.
 */
package com.galrinex.sdk.ui

import com.galrinex.sdk.interfaces.RoomSignalingEvents
import com.galrinex.sdk.model.connection.SignalingParameters
import com.galrinex.sdk.model.response.WebSocketMessage

class CallActivityRoomSignalingEvents(internal val activity: CallActivity) : RoomSignalingEvents {

    override fun onChannelClose(message: WebSocketMessage?) {
        // The message may be null here; it is passed to the task unchanged.
        activity.runOnUiThread(ChannelCloseTask(this, message))
    }

    override fun onSocketOpen() {
        // This is called directly rather than posted, so connectionChanged runs on whichever
        // thread delivered the socket-open event.
        activity.connectionChanged(true)
    }

    override fun onConnectedToRoom(params: SignalingParameters) {
        activity.runOnUiThread(ConnectedToRoomTask(this, params))
    }

    override fun onRestart(params: SignalingParameters, sendReady: Boolean) {
        // sendReady is passed through with the parameters, leaving the task to decide what to do
        // with it.
        activity.runOnUiThread(RestartTask(this, params, sendReady))
    }

    override fun onReservedCodeUnreachable(message: WebSocketMessage) {
        activity.runOnUiThread(ReservedCodeUnreachableTask(this, message))
    }

    override fun onReservedCodeNonExist() {
        activity.runOnUiThread(ReservedCodeNonExistTask(this))
    }

    override fun onChannelError(throwable: Throwable) {
        // Errors skip the UI-thread hop and go straight to reportError.
        activity.reportError(throwable)
    }

    override fun onIncomingRing(message: WebSocketMessage){
        // Ignored in CallActivity
    }

    override fun updateVideoFitting(message: WebSocketMessage) {
        activity.runOnUiThread(UpdateVideoFittingTask(this, message))
    }

    /**
     * The ids array is nullable and handed over as-is; the task receives null when no ids came.
     */
    override fun onRecordingInfo(recordingIds: Array<String>?) {
        activity.runOnUiThread(RecordingInfoTask(this, recordingIds))
    }

    override fun onRecordingSpaceState(state: String?) {
        activity.runOnUiThread(RecordingSpaceStateTask(this, state))
    }

    override fun onIncomingRinging() {
        activity.runOnUiThread(IncomingRingingTask(this))
    }

    override fun onPongReceived() {
        // Like onSocketOpen, this is handled on the caller's thread with no task object.
        activity.pongReceived()
    }

    override fun onReceivedChatMessage(message: WebSocketMessage) {
        activity.runOnUiThread(ReceivedChatMessageTask(this, message))
    }

    override fun onCallback(message: WebSocketMessage) {
        activity.runOnUiThread(CallbackTask(this, message))
    }

    override fun onRemoteDescription(message: WebSocketMessage) {
        activity.runOnUiThread(RemoteDescriptionTask(this, message))
    }

    override fun onRemoteIceCandidate(message: WebSocketMessage, channel: String) {
        activity.runOnUiThread(RemoteIceCandidateTask(this, message, channel))
    }

    override fun onDestroy(channel: String) {
        activity.runOnUiThread(DestroyTask(this, channel))
    }

    override fun onCallerLeft(channel: String) {
        activity.runOnUiThread(CallerLeftTask(this, channel))
    }

    override fun onMuteStateChanged(message: WebSocketMessage) {
        activity.runOnUiThread(MuteStateChangedTask(this, message))
    }

    override fun onOutdatedVersion() {
        activity.runOnUiThread(OutdatedVersionTask(this))
    }

    override fun onUnsupportedVersion() {
        activity.runOnUiThread(UnsupportedVersionTask(this))
    }

    override fun onCallTimeout(message: WebSocketMessage) {
        activity.runOnUiThread(CallTimeoutTask(this, message))
    }

    override fun onRoomLockChanged(locked: Boolean) {
        activity.runOnUiThread(RoomLockChangedTask(this, locked))
    }

    override fun onBrokenConnection(id: String) {
        // Broken-connection and reconnected events carry only an id string, which is handed to
        // their tasks unchanged.
        activity.runOnUiThread(BrokenConnectionTask(this, id))
    }

    override fun onReconnected(id: String) {
        activity.runOnUiThread(ReconnectedTask(this, id))
    }

    override fun onMedia(message: WebSocketMessage) {
        activity.runOnUiThread(MediaTask(this, message))
    }

    override fun onLineBusy(message: WebSocketMessage) {
        // A busy signal that arrives after the activity is destroyed is dropped before any task is
        // created.
        if (activity.isDestroyed) {
            return
        }

        activity.runOnUiThread(LineBusyTask(this, message))
    }
}
