/*
 * Handles the WebRTC callbacks for creating and applying session descriptions on one peer
 * connection. Created SDP is rewritten to prefer certain audio and video codecs, then either
 * passed to a callback or set as the local description on the executor. Set-success events are
 * sorted into local and remote cases using isInitiator, hasChanged and lclChanged; local
 * descriptions are reported to events, and queued remote ICE candidates are drained. init clears
 * peerConnection, so it must run before createPeerConnectionInternal.
 */
package com.galrinex.sdk.api.peerConnection

import com.galrinex.sdk.extensions.logDebug
import com.galrinex.sdk.extensions.logError
import com.galrinex.sdk.interfaces.PeerConnectionEvents
import com.galrinex.sdk.ui.CallActivity
import com.galrinex.sdk.utils.SessionDescriptionParser
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

class SDPObserver(private val executor: ExecutorService,
                          private var peerConnection: PeerConnection?,
                          private val channel: String) : SdpObserver {

    private var events: PeerConnectionEvents? = null

    private var localSdp: SessionDescription? = null
    /**
     * Answering side only: when true and a local description exists, the next set success counts
     * as our local SDP. It is reset there and by clear(), and nothing in this class sets it true.
     */
    var lclChanged = false
    /**
     * Offering side: false means the next set success is the local offer. After that it is true,
     * so later successes count as the remote answer.
     */
    var hasChanged = false

    /**
     * Null sends candidates straight to the peer connection. A list, created in
     * createPeerConnectionInternal, holds them until drainCandidates runs.
     */
    private var queuedRemoteCandidates: LinkedList<IceCandidate>? = null

    var streamChanged = false

    var isInitiator: Boolean = false
    var isError: Boolean = false

    private var preferredVideoCodec = ""
    var videoCallEnabled = false
    var isOfferFromMozilla: Boolean = false

    // When set, the transceiver channel hands the munged SDP to this callback
    // instead of setting it as the local description in `onCreateSuccess`.
    private var onCreateSuccessCallback: ((sdp: String) -> Unit)? = null

    // When set, replaces the default set-success and set-failure handling;
    // it receives true on success and false on failure.
    private var onSetSuccessCallback: ((success: Boolean) -> Unit)? = null

    // Implements org.webrtc.SdpObserver function.
    override fun onCreateSuccess(origSdp: SessionDescription) {
        if (PeerConnectionClient.isClosing) {
            return
        }
        // Audio always prefers ISAC. Video prefers VP8 for a Mozilla offer, otherwise
        // preferredVideoCodec, and is left alone when video is off.
        var sdp = SessionDescriptionParser.preferCodec(origSdp.description,
                PeerConnectionClient.AUDIO_CODEC_ISAC, true)
        sdp = if (videoCallEnabled) {
            if (isOfferFromMozilla)
                SessionDescriptionParser.preferCodec(sdp, PeerConnectionClient.VIDEO_CODEC_VP8, false)
            else
                SessionDescriptionParser.preferCodec(sdp, preferredVideoCodec, false)
        } else sdp
        // On this path localSdp is not stored and no local description is set here.
        if (channel == PeerConnectionClient.TRANSCEIVER && onCreateSuccessCallback != null) {
            onCreateSuccessCallback!!.invoke(sdp)
        } else {
            val newSdp = SessionDescription(origSdp.type, sdp)
            localSdp = newSdp
            // isError is checked when the task runs, so a failure reported before then still stops
            // the set. Passing this as the observer routes the result back to onSetSuccess or
            // onSetFailure.
            executor.execute {
                if (peerConnection != null && !isError) {
                    logDebug("Set local SDP from ${newSdp.type}")
                    peerConnection!!.setLocalDescription(this, newSdp)
                }
            }
        }
    }

    // Implements org.webrtc.SdpObserver function.
    override fun onSetSuccess() {
        // The callback replaces all default handling and runs on the calling thread, not the
        // executor.
        if (onSetSuccessCallback != null) {
            onSetSuccessCallback!!.invoke(true)
        } else {
            executor.execute {
                if (peerConnection == null || isError || !CallActivity.isActivityRunning) {
                    return@execute
                }
                // Example offer: the local offer is set with hasChanged false, so it is reported
                // and hasChanged becomes true. Setting the remote answer then drains the queued
                // candidates.
                if (isInitiator) {
                    // For offering peer connection we first create offer and set
                    // local SDP, then after receiving answer set remote SDP.
                    if (!hasChanged) {
                        hasChanged = true
                        logDebug("Offer local SDP set succesfully")
                        events!!.onLocalDescription(localSdp!!, streamChanged, channel)
                    } else {
                        logDebug("Offer remote SDP set succesfully")
                        drainCandidates()
                    }
                } else {
                    // For answering peer connection we set remote SDP and then
                    // create answer and set local SDP.
                    if (peerConnection!!.localDescription != null && lclChanged) {
                        // We've just set our local SDP
                        lclChanged = false
                        logDebug("Answer local SDP set succesfully")
                        events!!.onLocalDescription(localSdp!!, streamChanged, channel)
                        // streamChanged is cleared only on this answering path; the offering path
                        // leaves it set.
                        streamChanged = false
                        drainCandidates()
                    } else {
                        logDebug("Answer remote SDP set succesfully")
                    }
                }
            }
        }
    }

    override fun onCreateFailure(error: String) {
        reportError("createSDP error: $error")
    }

    // Implements org.webrtc.SdpObserver function.
    override fun onSetFailure(error: String) {
        if (onSetSuccessCallback != null) {
            onSetSuccessCallback!!.invoke(false)
        } else {
            reportError("setSDP error: $error")
        }
    }

    private fun reportError(errorMessage: String) {
        logError("SDPObserver reportError: $errorMessage")
        // Once set, later local sets, incoming candidates and default set-success handling are all
        // skipped.
        isError = true
    }

    private fun drainCandidates() {
        if (queuedRemoteCandidates != null) {
            logDebug("Adding ${queuedRemoteCandidates!!.size} remote candidates")
            for (candidate in queuedRemoteCandidates!!) {
                peerConnection!!.addIceCandidate(candidate)
            }
            // Nulling the queue makes later candidates go straight to the peer connection.
            queuedRemoteCandidates = null
        }
    }

    fun init(events: PeerConnectionEvents?, videoCallEnabled: Boolean) {
        this.events = events
        this.videoCallEnabled = videoCallEnabled
        // This nulls peerConnection, so calling init after createPeerConnectionInternal drops the
        // connection.
        clear()
    }

    fun addRemoteIceCandidate(candidate: IceCandidate) {
        if (peerConnection != null && !isError) {
            if (queuedRemoteCandidates != null) {
                queuedRemoteCandidates!!.add(candidate)
            } else {
                peerConnection!!.addIceCandidate(candidate)
            }
        }
    }

    fun createPeerConnectionInternal(peerConnection: PeerConnection) {
        this.peerConnection = peerConnection
        isInitiator = false
        // Remote candidates that arrive before the first drain are buffered here.
        queuedRemoteCandidates = LinkedList()
    }

    /**
     * Null callbacks keep the default create and set handling.
     */
    fun createdPeerConnectionFactory(videoCallEnabled: Boolean,
                                     preferredVideoCodec: String,
                                     onSetSuccessCallback: ((success: Boolean) -> Unit)? = null,
                                     onCreateSuccessCallback: ((sdp: String) -> Unit)? = null) {
        this.videoCallEnabled = videoCallEnabled
        this.preferredVideoCodec = preferredVideoCodec
        this.onSetSuccessCallback = onSetSuccessCallback
        this.onCreateSuccessCallback = onCreateSuccessCallback
    }

    private fun clear() {
        queuedRemoteCandidates = null
        peerConnection = null
        localSdp = null
        isInitiator = false
        hasChanged = false
        lclChanged = false
        streamChanged = false
    }

}
