/*
 * Observes a WebRTC peer connection for one channel and forwards its events to a
 * PeerConnectionEvents listener, mostly by posting the work to the given executor. init must run
 * before any callback that notifies the listener, since those handlers dereference it with !!;
 * init also resets error and renderer state. Remote video goes to the renderers supplied through
 * setRemoteRenderer or updateRenderer, and each renderer is wrapped in a VideoRenderer. Each
 * wrapper is kept so it can be detached from the track later. Errors either report ICE failure,
 * when this side made the offer, or set isError, which blocks later stream handling until ICE
 * connects.
 */
package com.galrinex.sdk.api.peerConnection

import com.galrinex.sdk.extensions.logDebug
import com.galrinex.sdk.extensions.logError
import com.galrinex.sdk.interfaces.PeerConnectionEvents
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.VideoRenderer
import org.webrtc.VideoTrack
import java.util.concurrent.ExecutorService

class PeerConnectionController(private val executor: ExecutorService, private val channel: String) : PeerConnection.Observer {
    private var remoteVideoTrack: VideoTrack? = null
    /**
     * Maps each renderer callback to the VideoRenderer wrapping it, so updateRenderer and
     * releaseRenderer can remove that exact wrapper from the track.
     */
    private val videoRenderers = HashMap<VideoRenderer.Callbacks, VideoRenderer>()
    private var remoteRenderers = hashSetOf<VideoRenderer.Callbacks>()
    private var events: PeerConnectionEvents? = null
    /**
     * Set by reportError on the answering side; onAddStream ignores streams while it is true, and
     * onIceConnected clears it.
     */
    var isError = false
    /**
     * Becomes true once signaling reaches HAVE_LOCAL_OFFER; clear does not reset it.
     */
    var isOfferer = false

    fun init(events: PeerConnectionEvents?) {
        this.events = events
        clear()
    }

    private fun clear() {
        isError = false
        remoteVideoTrack = null
        remoteRenderers.clear()
        videoRenderers.clear()
    }

    override fun onIceCandidate(candidate: IceCandidate) {
        val iceCandidate = com.galrinex.sdk.model.request.IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp)

        executor.execute { events!!.onIceCandidate(iceCandidate, channel) }
    }

    override fun onSignalingChange(newState: PeerConnection.SignalingState) {
        // HAVE_LOCAL_OFFER means this side created the offer, which decides how reportError
        // reacts.
        if (newState == PeerConnection.SignalingState.HAVE_LOCAL_OFFER) isOfferer = true

        executor.execute {
            // STABLE ends a negotiation, and either offer state starts one, whichever side sent
            // the offer.
            if (newState == PeerConnection.SignalingState.STABLE) {
                events!!.onRenegotiationEnded(channel)
            } else if (newState == PeerConnection.SignalingState.HAVE_LOCAL_OFFER || newState == PeerConnection.SignalingState.HAVE_REMOTE_OFFER) {
                events!!.onRenegotiationStarted(channel)
            }
            logDebug("SignalingState: $newState")
        }
    }

    override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {
        executor.execute {
            logDebug("IceConnectionState: $newState")
            when (newState) {
                PeerConnection.IceConnectionState.CONNECTED -> onIceConnected()
                PeerConnection.IceConnectionState.DISCONNECTED -> events!!.onIceDisconnected(channel)
                PeerConnection.IceConnectionState.FAILED -> reportError("ICE connection failed.")
                // These states are acknowledged without notifying the listener.
                PeerConnection.IceConnectionState.CHECKING, PeerConnection.IceConnectionState.COMPLETED, PeerConnection.IceConnectionState.CLOSED -> Unit
                else -> logError("Unknown ice connection state $newState")
            }
        }
    }

    override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState) {
        logDebug("IceGatheringState: $newState")

        if (newState == PeerConnection.IceGatheringState.COMPLETE) {
            // An empty candidate with the trailing flag set to true tells the listener that
            // gathering is complete.
            val iceCandidate = com.galrinex.sdk.model.request.IceCandidate(null, null, null, true)

            executor.execute { events!!.onIceCandidate(iceCandidate, channel) }
        }
    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {
        logDebug("IceConnectionReceiving changed to $receiving")
    }

    override fun onAddStream(stream: MediaStream) {
        executor.execute {
            // Streams that arrive before a renderer is set are dropped, and no remote-stream event
            // is sent for them.
            if (remoteRenderers.isEmpty()) return@execute
            if (isError) return@execute

            // Only one audio and one video track per stream are accepted; for example, two video
            // tracks trigger reportError.
            if (stream.audioTracks.size > 1 || stream.videoTracks.size > 1) {
                reportError("Wrong stream with multiple video or audio tracks: $stream")
                return@execute
            }

            if (stream.videoTracks.size == 1) {
                remoteVideoTrack = stream.videoTracks[0]
                addNewRenderer()
            }

            // The flag is true when the stream carried video and false when it is audio only.
            events!!.onRemoteMediaStreamChanged(stream.videoTracks.size == 1, channel)
        }
    }

    override fun onRemoveStream(stream: MediaStream) {
        // Renderers already attached are not detached here; only the track reference is dropped,
        // so later updateRenderer calls attach nothing.
        remoteVideoTrack = null
    }

    override fun onDataChannel(dc: DataChannel) {
        reportError("AppRTC doesn't use data channels, but got: ${dc.label()} anyway!")
    }

    override fun onRenegotiationNeeded() {
    }

    override fun onAddTrack(receiver: RtpReceiver, mediaStreams: Array<out MediaStream>) {
    }

    override fun onIceCandidatesRemoved(iceCandidates: Array<out IceCandidate>) {
        // Ignore.
    }

    private fun onIceConnected() {
        isError = false
        events!!.onIceConnected(channel)
    }

    fun setRemoteRenderer(renderer: VideoRenderer.Callbacks?) {
        remoteRenderers.clear()
        if (renderer != null) {
            remoteRenderers.add(renderer)
        }
    }

    /**
     * Replaces the renderer set with the given one. If a remote track exists, it first detaches
     * every stored wrapper, unless multiple renderers are allowed, and then attaches new wrappers.
     * Passing null leaves the set empty, so nothing is attached.
     */
    fun updateRenderer(renderer: VideoRenderer.Callbacks?, allowMultipleRenderers: Boolean) {
        setRemoteRenderer(renderer)

        if (remoteVideoTrack != null && !remoteRenderers.isEmpty()) {
            if (!allowMultipleRenderers) {
                for (rendererEntry in videoRenderers) {
                    val videoRenderer = rendererEntry.value
                    remoteVideoTrack!!.removeRenderer(videoRenderer)
                }
            }

            addNewRenderer()
        }
    }

    private fun addNewRenderer() {
        // Creates a fresh wrapper per callback and overwrites any earlier map entry for the same
        // callback; remoteVideoTrack must be non-null here.
        for (rendererCallback in remoteRenderers) {
            val videoRenderer = VideoRenderer(rendererCallback)
            videoRenderers[rendererCallback] = videoRenderer
            remoteVideoTrack!!.addRenderer(videoRenderer)
        }
    }

    fun releaseRenderer(rendererCallback: VideoRenderer.Callbacks) {
        // Does nothing when no remote track is stored, and the map entry is kept either way.
        remoteVideoTrack?.removeRenderer(videoRenderers[rendererCallback])
    }

    private fun reportError(errorMessage: String) {
        logError("PeerConnectionController reportError $channel $errorMessage")
        // The offering side reports ICE failure at once; the answering side only marks the error,
        // which stops stream handling until ICE connects again.
        if (isOfferer) {
            events?.onIceFailed(channel)
        } else {
            isError = true
        }
    }
}
