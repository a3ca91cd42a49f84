/*
 * Turns each call action, peer connection event and room signalling event into a Runnable that
 * carries its data and forwards it to the CallActivity it reaches through actions.activity,
 * events.activity or activity. Tasks that touch callFragment or peerController check isCallRunning
 * themselves. The rest call activity methods that either check it (onLocalDescription,
 * onIceConnected, onRestart) or return once ending (endCall). onNoVideoSupport and handleCallback
 * do not use isCallRunning, so their tasks may still run after the call has ended.
 */
package com.galrinex.sdk.ui

import com.galrinex.sdk.Galrinex
import com.galrinex.sdk.api.signaling.WebSocketJsonParser
import com.galrinex.sdk.model.CallEndReason
import com.galrinex.sdk.model.connection.SignalingParameters
import com.galrinex.sdk.model.request.IceCandidate
import com.galrinex.sdk.model.response.WebSocketMessage
import org.webrtc.SessionDescription

/*
 * The work each event does on the UI thread. Call actions come from the app (Galrinex), peer
 * connection events from the peer connection executor, room signalling events from the socket.
 */

// ---- call actions ----

internal class SwitchCameraTask(private val actions: CallActivityCallActions, private val useFront: Boolean) : Runnable {
    /**
     * Toggles only when the camera differs from the request; asking for the front camera while it
     * is in use does nothing.
     */
    override fun run() = with(actions.activity) {
        if (isCallRunning() && peerController.isFrontCamera != useFront) callFragment.toggleFrontRearCamera()
    }
}

internal class ToggleVideoTask(private val actions: CallActivityCallActions, private val enable: Boolean) : Runnable {
    override fun run() = with(actions.activity) {
        // Same idempotent check: the camera toggles only if its state differs from `enable`.
        if (isCallRunning() && peerController.videoCallEnabled != enable) callFragment.toggleCameraState()
    }
}

internal class ToggleAudioTask(private val actions: CallActivityCallActions, private val enable: Boolean) : Runnable {
    override fun run() = with(actions.activity) {
        // The microphone toggles only when its enabled state differs from the request.
        if (isCallRunning() && peerController.audioEnabled != enable) callFragment.toggleMute()
    }
}

internal class ToggleRoomLockTask(private val actions: CallActivityCallActions, private val enable: Boolean) : Runnable {
    override fun run() = with(actions.activity) {
        // The fragment's flag is set before the request so the UI matches; an unchanged state
        // sends nothing.
        if (isCallRunning() && callFragment.isRoomLocked != enable) {
            callFragment.isRoomLocked = enable
            sendRoomLockChanged(enable)
        }
    }
}

internal class ToggleRecordingTask(private val actions: CallActivityCallActions, private val enable: Boolean, private val layout: Int) : Runnable {
    override fun run() {
        // The app's layout value goes to the fragment as given.
        if (actions.activity.isCallRunning()) actions.activity.callFragment.toggleSDKRecording(enable, layout)
    }
}

internal class ToggleRecordingSimpleTask(private val actions: CallActivityCallActions, private val enable: Boolean) : Runnable {
    override fun run() {
        // The variant without a layout always records with the maximized layout.
        if (actions.activity.isCallRunning()) actions.activity.callFragment.toggleSDKRecording(enable, Galrinex.GRV_LAYOUT_MAXIMIZED)
    }
}

// ---- peer connection events ----

internal class LocalDescriptionTask(private val events: CallActivityPeerConnectionEvents, private val streamChanged: Boolean,
                                    private val sdp: SessionDescription, private val channel: String) : Runnable {
    /**
     * onLocalDescription checks isCallRunning itself, so descriptions made after the end are not
     * sent.
     */
    override fun run() = events.activity.onLocalDescription(sdp, streamChanged, channel)
}

internal class IceConnectedTask(private val events: CallActivityPeerConnectionEvents) : Runnable {
    /**
     * onIceConnected checks isCallRunning itself.
     */
    override fun run() = events.activity.onIceConnected()
}

internal class IceCandidateTask(private val events: CallActivityPeerConnectionEvents, private val candidate: IceCandidate,
                                private val channel: String) : Runnable {
    /**
     * The candidate is sent only while the call still runs; the activity method checks.
     */
    override fun run() = events.activity.onLocalIceCandidate(candidate, channel)
}

internal class RemoteMediaStreamChangedTask(private val events: CallActivityPeerConnectionEvents, private val hasVideo: Boolean,
                                            private val channel: String) : Runnable {
    override fun run() {
        // Tells the fragment whether the remote stream of the channel now has video.
        if (events.activity.isCallRunning()) events.activity.callFragment.remoteMediaStreamChanged(hasVideo, channel)
    }
}

internal class RenegotiationStartedTask(private val events: CallActivityPeerConnectionEvents, private val channel: String) : Runnable {
    override fun run() {
        // The fragment learns that renegotiation has begun on this channel.
        if (events.activity.isCallRunning()) events.activity.callFragment.onRenegotiationStarted(channel)
    }
}

internal class RenegotiationEndedTask(private val events: CallActivityPeerConnectionEvents, private val channel: String) : Runnable {
    override fun run() {
        // Pairs with RenegotiationStartedTask for the same channel.
        if (events.activity.isCallRunning()) events.activity.callFragment.onRenegotiationEnded(channel)
    }
}

internal class NoVideoSupportTask(private val events: CallActivityPeerConnectionEvents) : Runnable {
    /**
     * No running check: video is turned off even if the call is ending.
     */
    override fun run() = events.activity.onNoVideoSupport()
}

// ---- room signalling events ----

internal class ChannelCloseTask(private val events: CallActivityRoomSignalingEvents, private val message: WebSocketMessage?) : Runnable {
    override fun run() {
        // the server's "end": the other side ended the call; no message: our socket closed
        if (message != null) events.activity.endCall(CallEndReason.REMOTE_HANGUP)
        else events.activity.onSocketLost()
    }
}

internal class ConnectedToRoomTask(private val events: CallActivityRoomSignalingEvents, private val params: SignalingParameters) : Runnable {
    /**
     * The room parameters go to the activity, which checks that the call still runs.
     */
    override fun run() = events.activity.onConnectedToRoom(params)
}

internal class RestartTask(private val events: CallActivityRoomSignalingEvents, private val params: SignalingParameters,
                           private val sendReady: Boolean) : Runnable {
    /**
     * sendReady true: we were asked and reply restart_ready; false: we asked and now send the
     * restart offer.
     */
    override fun run() = events.activity.onRestart(params, sendReady)
}

internal class ReservedCodeUnreachableTask(private val events: CallActivityRoomSignalingEvents, private val message: WebSocketMessage) : Runnable {
    /**
     * Unreachable callee: the leave-message form opens with isUnavailable true.
     */
    override fun run() = events.activity.onCalleeUnavailable(message.unavailabilityMessagingToken, CallEndReason.UNREACHABLE, true)
}

internal class LineBusyTask(private val events: CallActivityRoomSignalingEvents, private val message: WebSocketMessage) : Runnable {
    /**
     * Busy line: the same form opens with isUnavailable false.
     */
    override fun run() = events.activity.onCalleeUnavailable(message.unavailabilityMessagingToken, CallEndReason.LINE_BUSY, false)
}

internal class ReservedCodeNonExistTask(private val events: CallActivityRoomSignalingEvents) : Runnable {
    /**
     * endCall sends a hang-up by default and returns at once if the call is already ending.
     */
    override fun run() = events.activity.endCall(CallEndReason.NONEXISTENT_CODE)
}

internal class UpdateVideoFittingTask(private val events: CallActivityRoomSignalingEvents, private val message: WebSocketMessage) : Runnable {
    override fun run() {
        // The fragment applies the fitting mode carried in the message.
        if (events.activity.isCallRunning()) events.activity.callFragment.updateFitting(message)
    }
}

internal class RecordingInfoTask(private val events: CallActivityRoomSignalingEvents, private val recordingIds: Array<String>?) : Runnable {
    override fun run() {
        // A null array is passed on to the fragment unchanged.
        if (events.activity.isCallRunning()) events.activity.callFragment.updateRecordingIds(recordingIds)
    }
}

internal class RecordingSpaceStateTask(private val events: CallActivityRoomSignalingEvents, private val state: String?) : Runnable {
    override fun run() {
        // The recording space state may be null and is passed through as given.
        if (events.activity.isCallRunning()) events.activity.callFragment.updateRecordingSpaceState(state)
    }
}

internal class IncomingRingingTask(private val events: CallActivityRoomSignalingEvents) : Runnable {
    override fun run() {
        // Tells the fragment that the callee is ringing.
        if (events.activity.isCallRunning()) events.activity.callFragment.ringingReceived()
    }
}

internal class ReceivedChatMessageTask(private val events: CallActivityRoomSignalingEvents, private val message: WebSocketMessage) : Runnable {
    /**
     * onChatMessage checks isCallRunning and handles vibration.
     */
    override fun run() = events.activity.onChatMessage(message)
}

internal class CallbackTask(private val events: CallActivityRoomSignalingEvents, private val message: WebSocketMessage) : Runnable {
    /**
     * No running check here; after release() the callback map is empty, so a late reply is only
     * logged.
     */
    override fun run() = events.activity.handleCallback(message)
}

internal class RemoteDescriptionTask(private val events: CallActivityRoomSignalingEvents, private val message: WebSocketMessage) : Runnable {
    override fun run() = with(events.activity) {
        // The message's channel is required; `!!` throws if the server sent none.
        if (isCallRunning()) peerController.onRemoteDescription(WebSocketJsonParser.parseSessionDescription(message), peerChannel(message.channel!!))
    }
}

internal class RemoteIceCandidateTask(private val events: CallActivityRoomSignalingEvents, private val message: WebSocketMessage,
                                      private val channel: String) : Runnable {
    override fun run() = with(events.activity) {
        // Parsed before the running check, so a malformed message fails even after the call has
        // ended.
        val wrapper = WebSocketJsonParser.parseRemoteIceCandidateWrapper(message)
        // the end-of-candidates marker carries no candidate
        if (isCallRunning() && wrapper.completed != true) peerController.addRemoteIceCandidate(wrapper.iceCandidate, peerChannel(channel))
    }
}

internal class DestroyTask(private val events: CallActivityRoomSignalingEvents, private val channel: String) : Runnable {
    override fun run() = with(events.activity) {
        // Only the peer connection that serves this channel is destroyed; the call goes on.
        if (isCallRunning()) peerController.destroyPeerConnection(peerChannel(channel))
    }
}

internal class CallerLeftTask(private val events: CallActivityRoomSignalingEvents, private val channel: String) : Runnable {
    override fun run() {
        // The fragment handles the departure of the party on this channel.
        if (events.activity.isCallRunning()) events.activity.callFragment.callerLeft(channel)
    }
}

internal class MuteStateChangedTask(private val events: CallActivityRoomSignalingEvents, private val message: WebSocketMessage) : Runnable {
    override fun run() {
        // The fragment reads the other party's mute state from the message.
        if (events.activity.isCallRunning()) events.activity.callFragment.updateMuteState(message)
    }
}

internal class OutdatedVersionTask(private val events: CallActivityRoomSignalingEvents) : Runnable {
    override fun run() = with(events.activity) {
        // Only a warning: the call goes on, and preventOutdatedProtocolWarning can silence the
        // dialog.
        if (isCallRunning() && !preventOutdatedProtocolWarning) callFragment.showOutdatedVersionDialog()
    }
}

internal class UnsupportedVersionTask(private val events: CallActivityRoomSignalingEvents) : Runnable {
    /**
     * Unlike an outdated version, an unsupported one ends the call and sends a hang-up.
     */
    override fun run() = events.activity.endCall(CallEndReason.OUTDATED_PROTOCOL)
}

internal class CallTimeoutTask(private val events: CallActivityRoomSignalingEvents, private val message: WebSocketMessage) : Runnable {
    override fun run() {
        // The fragment reads the changed call timeout from the message.
        if (events.activity.isCallRunning()) events.activity.callFragment.onCallTimeoutChanged(message)
    }
}

internal class RoomLockChangedTask(private val events: CallActivityRoomSignalingEvents, private val locked: Boolean) : Runnable {
    override fun run() {
        // Echoes the server's lock state to the fragment without sending anything back.
        if (events.activity.isCallRunning()) events.activity.callFragment.onRoomLockChanged(locked)
    }
}

internal class BrokenConnectionTask(private val events: CallActivityRoomSignalingEvents, private val id: String) : Runnable {
    override fun run() {
        // The fragment marks this party's connection as broken.
        if (events.activity.isCallRunning()) events.activity.callFragment.connectionBroke(id)
    }
}

internal class ReconnectedTask(private val events: CallActivityRoomSignalingEvents, private val id: String) : Runnable {
    override fun run() {
        // Pairs with BrokenConnectionTask for the same party id.
        if (events.activity.isCallRunning()) events.activity.callFragment.reconnected(id)
    }
}

internal class MediaTask(private val events: CallActivityRoomSignalingEvents, private val message: WebSocketMessage) : Runnable {
    override fun run() {
        // The fragment applies the media message.
        if (events.activity.isCallRunning()) events.activity.callFragment.onMedia(message)
    }
}

/**
 * Opens a fresh socket and asks the server to put it in place of the lost one; the reply goes to
 * [CallActivity.handleReconnectCallback].
 */
internal class TryReconnectingSocketTask(val activity: CallActivity) : Runnable {
    override fun run() {
        // Re-checks the call before each try, because it runs RECONNECT_RETRY_DELAY after being
        // posted.
        if (activity.isCallRunning()) activity.sendSocketReconnect(CallActivityTryReconnectingSocketCallback(this))
    }
}
