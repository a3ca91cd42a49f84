/*
 * Adapts peer-connection callbacks to the CallActivity. Most events become task objects posted
 * with runOnUiThread. The ICE connected, disconnected and failed handlers read and write activity
 * state and CallActivity companion state directly on the calling thread. Both the connected and
 * disconnected handlers report to callFragment for its nonSenderChannel, whatever channel raised
 * the event.
 */
package com.galrinex.sdk.ui

import com.galrinex.sdk.interfaces.PeerConnectionEvents
import com.galrinex.sdk.model.SENDER
import com.galrinex.sdk.model.request.IceCandidate
import org.webrtc.SessionDescription

class CallActivityPeerConnectionEvents(internal val activity: CallActivity) : PeerConnectionEvents {

    override fun onLocalDescription(
        sdp: SessionDescription,
        streamChanged: Boolean,
        channel: String
    ) {
        activity.runOnUiThread(LocalDescriptionTask(this, streamChanged, sdp, channel))
    }

    override fun onIceConnected(channel: String) {
        // The connected task is posted only when the shared flag says our connection is OK, the
        // channel is SENDER, and iceConnected is still false.
        if (CallActivity.isOurConnectionOK && channel == SENDER && !CallActivity.iceConnected) {
            activity.runOnUiThread(IceConnectedTask(this))
        }

        // This runs for every channel, so a connect on any channel clears the remote-problem state
        // of nonSenderChannel.
        activity.callFragment.remoteProblemStopped(activity.callFragment.nonSenderChannel)
    }

    override fun onIceDisconnected(channel: String) {
        // While wasLocalCameraToggled is set, a disconnect does not flag a remote problem.
        if (activity.wasLocalCameraToggled.not()) {
            activity.callFragment.remoteProblemStarted(activity.callFragment.nonSenderChannel)
        }
    }

    override fun onIceCandidate(candidate: IceCandidate, channel: String) {
        activity.runOnUiThread(IceCandidateTask(this, candidate, channel))
    }

    override fun onRemoteMediaStreamChanged(hasVideo: Boolean, channel: String) {
        activity.runOnUiThread(RemoteMediaStreamChangedTask(this, hasVideo, channel))
    }

    override fun onRenegotiationStarted(channel: String) {
        activity.runOnUiThread(RenegotiationStartedTask(this, channel))
    }

    override fun onRenegotiationEnded(channel: String) {
        activity.runOnUiThread(RenegotiationEndedTask(this, channel))
    }

    override fun onIceFailed(channel: String) {
        if (activity.isDestroyed) {
            return
        }

        // This is set before the checks below, so a restart offer is flagged even when this side
        // does not call reconnected.
        activity.shouldSendRestartOffer = true

        if (CallActivity.isOurConnectionOK) {
            val pcWrapper = activity.peerController.getPeerConnection(channel)
            // Only the offerer side of this channel's connection calls reconnected. A missing
            // wrapper or observer compares unequal to true and does nothing.
            if (pcWrapper?.pcObserver?.isOfferer == true) {
                activity.reconnected(channel)
            }
        }
    }

    override fun onNoVideoSupport() {
        activity.runOnUiThread(NoVideoSupportTask(this))
    }
}
