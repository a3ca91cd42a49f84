/*
 * Wraps one PeerConnectionClient and one AppRTCAudioManager for a call, handling setup,
 * per-channel signaling, media toggles and teardown. onCreate must run first, because it builds
 * the connection factory and the audio manager; before that, most calls do nothing through
 * null-safe access. Connections are keyed by channel string in the client's map, and an offer goes
 * out only from the initiator on the SENDER channel. Audio route changes and toggles are pushed to
 * ControlsRepository so the control views refresh. A full release drops both the client and the
 * audio manager, so onCreate is needed again afterwards.
 */
package com.galrinex.sdk.model

import android.content.Context
import com.galrinex.sdk.api.peerConnection.PeerConnectionClient
import com.galrinex.sdk.api.peerConnection.PeerConnectionController
import com.galrinex.sdk.extensions.logDebug
import com.galrinex.sdk.interfaces.PeerConnectionEvents
import com.galrinex.sdk.model.connection.PeerConnectionParameters
import com.galrinex.sdk.model.connection.PeerConnectionWrapper
import com.galrinex.sdk.model.connection.SignalingParameters
import com.galrinex.sdk.utils.SessionDescriptionParser
import com.galrinex.sdk.utils.hardwareUtils.AppRTCAudioManager
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription
import org.webrtc.VideoRenderer

/**
 * The constructor flags hold the current media state: toggleVideo, enableAudio and switchCamera
 * update them, and refreshControlIcons republishes them.
 */
class PeerController(var videoCallEnabled: Boolean = true,
                     var audioEnabled: Boolean = true,
                     var isFrontCamera: Boolean = true,
                     val controlsRepository: ControlsRepository) {

    private var audioManager: AppRTCAudioManager? = null
    private var peerConnectionClient: PeerConnectionClient? = null

    /**
     * enableSpeaker defaults to videoCallEnabled and is passed on to AppRTCAudioManager.create.
     */
    fun onCreate(context: Context,
                 peerConnectionEvents: PeerConnectionEvents,
                 enableSpeaker:Boolean = videoCallEnabled) {
        logDebug("PeerController onCreate")
        val peerConnectionParameters = initPeerConnectionParameters(videoCallEnabled)
        // The client comes from PeerConnectionClient.getInstance and is not constructed here; its
        // factory is created before any peer connection or local stream is set up.
        peerConnectionClient = PeerConnectionClient.getInstance()
        peerConnectionClient!!.createPeerConnectionFactory(context, peerConnectionParameters, peerConnectionEvents, audioEnabled)
        initAudioManager(context, enableSpeaker)
    }

    /**
     * The connection is created before checkOffer, so any offer sent has a connection on that
     * channel to act on.
     */
    fun onConnectedToRoomInternal(parameters: SignalingParameters, rootEglBase: EglBase,
                              remoteRenderer: VideoRenderer.Callbacks?, channel:String) {
        logDebug("PeerController onConnectedToRoomInternal")
        createPeerConnection(parameters.iceServers, rootEglBase, remoteRenderer, channel)
        checkOffer(parameters, channel)
    }

    /**
     * For example, initiator true on a channel other than SENDER sends nothing; that side answers
     * the remote offer in onRemoteDescription instead.
     */
    fun checkOffer(parameters: SignalingParameters, channel: String) {
        if (parameters.initiator && channel == SENDER) {
            sendOffer()
        }
    }

    /**
     * checkOffer uses the default false; isRestart is only forwarded to createOffer.
     */
    fun sendOffer(isRestart: Boolean = false) {
        peerConnectionClient?.createOffer(isRestart)
    }

    fun createPeerConnection(iceServers: List<PeerConnection.IceServer>,
                             rootEglBase: EglBase, remoteRenderer: VideoRenderer.Callbacks?, channel: String) {
        logDebug("PeerController createPeerConnection $channel")
        peerConnectionClient?.createPeerConnection(rootEglBase.eglBaseContext, remoteRenderer,
                iceServers, channel)
    }

    /**
     * VIDEO_CALL only aliases the argument; the camera and texture settings come from the
     * USE_CAMERA_2 and CAPTURE_TO_TEXTURE constants.
     */
    private fun initPeerConnectionParameters(videoCallEnabled: Boolean): PeerConnectionParameters {
        val VIDEO_CALL = videoCallEnabled
        return PeerConnectionParameters(
                VIDEO_CALL, USE_CAMERA_2, CAPTURE_TO_TEXTURE)
    }

    /**
     * Returns null both before onCreate and when no connection is registered for channel.
     */
    fun getPeerConnection(channel: String): PeerConnectionWrapper? {
        return peerConnectionClient?.peerConnections?.get(channel)
    }

    fun updateStreamRenderer(channel: String, renderer: VideoRenderer.Callbacks,
                             allowMultipleRenderers: Boolean = false) =
        peerConnectionClient?.updateStreamRenderer(channel, renderer, allowMultipleRenderers)

    fun initLocalStream(localRenderer: VideoRenderer.Callbacks) =
        peerConnectionClient?.initLocalStream(localRenderer)

    /**
     * Before onCreate or after a full release this returns a new empty map, so changes to it are
     * not stored anywhere.
     */
    fun getPeerConnections(): MutableMap<String, PeerConnectionWrapper> {
        return peerConnectionClient?.peerConnections ?: HashMap()
    }

    /**
     * The native connection is disposed first, because the map entry is this class's only handle
     * on it.
     */
    fun destroyPeerConnection(channel: String) {
        getPeerConnection(channel)?.peerConnection?.dispose()
        peerConnectionClient?.peerConnections?.remove(channel)
    }

    /**
     * The renderer is detached from the local stream for every channel, and also from the
     * connection observer when the channel is not SENDER.
     */
    fun releasePeerConnectionRenderer(channel: String, renderer: VideoRenderer.Callbacks) {
        peerConnectionClient?.releaseLocalRenderer(renderer)

        if (channel != SENDER) {
            getPeerConnection(channel)?.pcObserver?.releaseRenderer(renderer)
        }
    }

    /**
     * Calls the observer's receiving-change handler with false for that channel.
     */
    fun setRemoteIceConnectionReceived(channel: String) {
        getPeerConnection(channel)?.pcObserver?.onIceConnectionReceivingChange(false)
    }

    /**
     * Rebuilds a channel after a reset. The local stream is set up again before the connection,
     * and the client marks this side as non-initiator for the channel, so no offer is sent from
     * here.
     */
    fun createAfterReset(parameters: SignalingParameters, rootEglBase: EglBase,
                         localRenderer: VideoRenderer.Callbacks, remoteRenderer: VideoRenderer.Callbacks?) {
        val channel = parameters.channel
        logDebug("PeerController createAfterReset $channel")
        initLocalStream(localRenderer)
        createPeerConnection(parameters.iceServers, rootEglBase, remoteRenderer, channel)
        peerConnectionClient?.setIsNotInitiator(channel)
    }

    /**
     * setClosing is called on PeerConnectionClient itself, not on this instance's client, so it
     * runs even if onCreate has not.
     */
    fun setPeerConnectionClosing() {
        logDebug("PeerController setPeerConnectionClosing")
        PeerConnectionClient.setClosing(true)
    }

    /**
     * The callback forwards audio manager state changes to onAudioManagerChangedState; init is
     * called right after create.
     */
    fun initAudioManager(context: Context, enableSpeaker:Boolean) {
        logDebug("PeerController initAudioManager $enableSpeaker")
        audioManager = AppRTCAudioManager.create(context, enableSpeaker, Runnable { onAudioManagerChangedState() })
        audioManager!!.init()
    }

    /**
     * Pushes speaker, output-count and current-device state so the controls show the new audio
     * route.
     */
    private fun onAudioManagerChangedState() {
        logDebug("PeerController onAudioManagerChangedState")
        controlsRepository.notifySpeakerEnabled(speakerEnabled())
        controlsRepository.notifyAudioOutputsCount(audioOutputsCount())
        controlsRepository.notifyCurrentAudioDevice()
    }

    /**
     * callback runs only after a successful switch, once isFrontCamera holds the new facing; on
     * error neither happens.
     */
    fun switchCamera(callback: () -> Unit) {
        logDebug("PeerController switchCamera")
        peerConnectionClient?.switchCamera(object : CameraVideoCapturer.CameraSwitchHandler {
            override fun onCameraSwitchDone(frontCamera: Boolean) {
                isFrontCamera = frontCamera
                callback()
            }

            override fun onCameraSwitchError(error: String) {
                // Switch errors are ignored; the current camera stays active
            }
        })
    }

    /**
     * The flag flips before the client call, so the client and the repository both get the new
     * value; for example, true becomes false, which disables video and reports the camera as off.
     */
    fun toggleVideo() {
        logDebug("PeerController toggleVideo")
        videoCallEnabled = !videoCallEnabled
        peerConnectionClient?.enableVideoCall(videoCallEnabled)
        controlsRepository.notifyCameraEnabled(videoCallEnabled)
    }

    /**
     * Reads the selected device before changing it, then picks the rotation according to whether a
     * headset is present.
     */
    fun toggleSpeaker() {
        logDebug("PeerController toggleSpeaker ${audioManager?.hasHeadset()}")

            var currentDevice = audioManager?.selectedAudioDevice
            if (audioManager?.hasHeadset() == true)
                switchWithHeadset(currentDevice)
            else switchWithoutHeadset(currentDevice)

    }

    /**
     * Without a headset, speakerphone switches to earpiece, and any other device or null switches
     * to speakerphone.
     */
    private fun switchWithoutHeadset(selectedAudioDevice: AppRTCAudioManager.AudioDevice?) =
        audioManager?.let {
            it.setAudioDevice(
                    if (selectedAudioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE)
                        AppRTCAudioManager.AudioDevice.EARPIECE
                    else AppRTCAudioManager.AudioDevice.SPEAKER_PHONE
            )
        }

    /**
     * With a headset, speakerphone switches to the wired headset if one is plugged in, otherwise
     * to Bluetooth; any other device switches to speakerphone.
     */
    private fun switchWithHeadset(selectedAudioDevice: AppRTCAudioManager.AudioDevice?) =
        audioManager?.let {
            it.setAudioDevice(
                    if (selectedAudioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
                        if (audioManager!!.hasWiredHeadset())
                            AppRTCAudioManager.AudioDevice.WIRED_HEADSET
                        else AppRTCAudioManager.AudioDevice.BLUETOOTH_HEADSET
                    } else AppRTCAudioManager.AudioDevice.SPEAKER_PHONE
            )
        }

    /**
     * Asks the client for the opposite of audioEnabled. The flag flips and the repository is
     * notified only if the client returns true; false, or null before onCreate, leaves the state
     * unchanged.
     */
    fun enableAudio() {
        if (peerConnectionClient?.enableAudio(!audioEnabled) == true) {
            audioEnabled = !audioEnabled
            controlsRepository.notifyMicrophoneEnabled(audioEnabled)
        }
    }

    fun addRemoteIceCandidate(candidate: IceCandidate, channel: String) {
        peerConnectionClient?.addRemoteIceCandidate(candidate, channel)
    }

    /**
     * Rewrites the remote SDP before applying it: ISAC is preferred first, then the client's
     * preferred video codec. An OFFER is then answered on the same channel, while any other type
     * is only applied.
     */
    fun onRemoteDescription(sdp: SessionDescription, channel:String) {
        logDebug("PeerController onRemoteDescription")
        val sdpDescription = sdp.description
        var sdpDescriptionEdit = SessionDescriptionParser.preferCodec(sdpDescription,
                PeerConnectionClient.AUDIO_CODEC_ISAC, true)
        sdpDescriptionEdit = SessionDescriptionParser.preferCodec(sdpDescriptionEdit,
                peerConnectionClient?.preferredVideoCodec, false)
        val sdpRemote = SessionDescription(sdp.type, sdpDescriptionEdit)
        peerConnectionClient?.setRemoteDescription(sdpRemote, channel)
        if (sdp.type == SessionDescription.Type.OFFER) {
            peerConnectionClient?.createAnswer(channel)
        }
    }

    /**
     * Republishes all four control states from the current fields without changing any of them.
     */
    fun refreshControlIcons() {
        controlsRepository.notifyMicrophoneEnabled(audioEnabled)
        controlsRepository.notifySpeakerEnabled(speakerEnabled())
        controlsRepository.notifyAudioOutputsCount(audioOutputsCount())
        controlsRepository.notifyCameraEnabled(videoCallEnabled)
    }

    fun requestAudioFocus() =
        audioManager?.requestAudioFocus()

    fun releaseAudioFocus() =
        audioManager?.releaseAudioFocus()

    /**
     * With releaseSenderOnly true, the client and audio manager are kept. Otherwise both are
     * dropped after close is requested, so later calls do nothing until onCreate runs again.
     * callback goes straight to close.
     */
    fun release(releaseSenderOnly: Boolean, callback: (Boolean) -> Unit) {
        logDebug("PeerController release")
        peerConnectionClient?.close(releaseSenderOnly,callback)
        if (!releaseSenderOnly) {
            peerConnectionClient = null

            audioManager?.close()
            audioManager = null
        }
    }

    fun releaseShuffle() {
        peerConnectionClient?.closeShuffle()
    }

    fun stopVideo() =
        peerConnectionClient?.stopVideoSource()

    fun startVideo() =
        peerConnectionClient?.startVideoSource()

    /**
     * False when there is no audio manager, since null does not equal SPEAKER_PHONE.
     */
    fun speakerEnabled(): Boolean {
        return audioManager?.selectedAudioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE
    }

    /**
     * Reports 1 output when there is no audio manager.
     */
    fun audioOutputsCount(): Int {
        return audioManager?.audioOutputsCount ?: 1
    }

    /**
     * With no audio manager this reports SPEAKER_PHONE, while speakerEnabled reports false in that
     * same state.
     */
    fun currentAudioDevice(): AppRTCAudioManager.AudioDevice? {
        return if (audioManager == null) AppRTCAudioManager.AudioDevice.SPEAKER_PHONE
        else audioManager!!.selectedAudioDevice
    }

}
