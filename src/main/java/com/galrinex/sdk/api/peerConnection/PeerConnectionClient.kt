/*
 * Holds one shared WebRTC client per call: getInstance hands it out until a full close clears it.
 * createPeerConnectionFactory must come first: it picks H264 or VP8 from a probe cached in prefs,
 * then builds the factory and camera capturer on the executor. Every later call posts to that
 * single-thread executor, so the factory, local stream, renderer map and connections change on one
 * thread in call order. Connections are kept per channel in peerConnections; offer, answer,
 * description and candidate calls look them up there and do nothing for a channel without one.
 * close either drops the SENDER connection or disposes everything and stops the executor.
 */
package com.galrinex.sdk.api.peerConnection

import android.content.Context
import android.media.MediaCodecList
import com.galrinex.sdk.extensions.logDebug
import com.galrinex.sdk.extensions.logError
import com.galrinex.sdk.fragments.CallFragment
import com.galrinex.sdk.helpers.MySharedPrefs
import com.galrinex.sdk.interfaces.PeerConnectionEvents
import com.galrinex.sdk.model.SENDER
import com.galrinex.sdk.model.connection.PeerConnectionParameters
import com.galrinex.sdk.model.connection.PeerConnectionWrapper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera1Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription
import org.webrtc.VideoCapturer
import org.webrtc.VideoRenderer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * The WebRTC side of a call: one factory, the local stream (microphone and camera) and one peer
 * connection per channel, each kept in a [PeerConnectionWrapper] with its SDP and connection
 * observers. All work runs on one executor, as the observers expect.
 */
class PeerConnectionClient private constructor() {

    companion object {
        const val AUDIO_CODEC_ISAC = "ISAC"
        const val VIDEO_CODEC_VP8 = "VP8"
        const val VIDEO_CODEC_H264 = "H264"
        /** Channel of a connection whose created SDP goes to a callback instead of being set. */
        const val TRANSCEIVER = "transceiver"
        /**
         * Id of the local stream; with the suffixes a0 and v0 it also gives the ids of the audio
         * and video tracks.
         */
        private const val STREAM_ID = "ARDAMS"
        /**
         * Capture format asked of the camera at every startCapture: 1280 by 720 at 30 frames per
         * second.
         */
        private const val VIDEO_WIDTH = 1280
        private const val VIDEO_HEIGHT = 720
        private const val VIDEO_FPS = 30

        /**
         * Set by getInstance; a full close clears it only while it still points at the client
         * being closed.
         */
        private var instance: PeerConnectionClient? = null

        /** Set while the call is being torn down; renderers then ignore state changes. */
        @get:JvmName("closingFlag")
        @set:JvmName("closingFlag")
        @Volatile
        var isClosing = false

        /**
         * The property's JVM accessors are renamed to closingFlag so that they don't clash with
         * these static isClosing and setClosing methods that Java callers use.
         */
        @JvmStatic
        fun isClosing() = isClosing

        @JvmStatic
        fun setClosing(closing: Boolean) {
            isClosing = closing
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): PeerConnectionClient {
            if (instance == null) instance = PeerConnectionClient()
            return instance!!
        }
    }

    /**
     * Runs each posted task one at a time, in submission order, on a single daemon thread.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r -> Thread(r, "PeerConnectionClient").apply { isDaemon = true } }
    /**
     * Holds at most one wrapper per channel, because createPeerConnection disposes and replaces an
     * existing one. It is a concurrent map since it is public and can be read off the executor.
     */
    val peerConnections: MutableMap<String, PeerConnectionWrapper> = ConcurrentHashMap()
    var preferredVideoCodec: String? = VIDEO_CODEC_VP8
        private set

    private var factory: PeerConnectionFactory? = null
    private var events: PeerConnectionEvents? = null
    private var videoCallEnabled = true
    private var audioEnabled = true

    private var localStream: MediaStream? = null
    private var audioSource: AudioSource? = null
    private var localAudioTrack: AudioTrack? = null
    private var videoCapturer: VideoCapturer? = null
    private var videoSource: VideoSource? = null
    private var localVideoTrack: VideoTrack? = null
    private val localRenderers = HashMap<VideoRenderer.Callbacks, VideoRenderer>()
    /**
     * Set by stopVideoSource and cleared by startVideoSource. While it is true no path starts
     * capture, not even enableVideoCall(true).
     */
    private var videoSourceStopped = false

    /**
     * The codec choice runs on the calling thread and the rest on the executor.
     * createPeerConnection posts to the same executor, so calling the two in order from any thread
     * is enough for the factory to exist when the connection task runs.
     */
    fun createPeerConnectionFactory(context: Context, params: PeerConnectionParameters,
                                    events: PeerConnectionEvents, audioEnabled: Boolean) {
        isClosing = false
        this.events = events
        this.videoCallEnabled = params.videoCallEnabled
        this.audioEnabled = audioEnabled
        val prefs = MySharedPrefs(context)
        // The prefs value caches the probe: -1 means not yet checked, 1 means an AVC encoder was
        // found, 0 means none. Example: the first run on a device with an encoder stores 1 and
        // chooses H264; later runs skip the codec list.
        if (prefs.getH264Support() == -1) prefs.setH264Support(if (hasH264Encoder()) 1 else 0)
        preferredVideoCodec = if (prefs.getH264Support() == 1) VIDEO_CODEC_H264 else VIDEO_CODEC_VP8
        val appContext = context.applicationContext
        executor.execute {
            // A repeated call updates the events and flags above but keeps the existing factory
            // and capturer, including its captureToTexture setting.
            if (factory != null) return@execute
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(appContext).createInitializationOptions())
            factory = PeerConnectionFactory(PeerConnectionFactory.Options())
            videoCapturer = createCameraCapturer(Camera1Enumerator(params.captureToTexture))
            // Without a camera the call goes on as audio only: the stream built later has no video
            // track, and video stays off.
            if (videoCapturer == null) {
                logError("PeerConnectionClient no camera, audio only")
                videoCallEnabled = false
                events.onNoVideoSupport()
            }
        }
    }

    /**
     * True when any regular codec is an encoder that takes video/avc. A RuntimeException from the
     * codec list counts as no encoder, which leaves VP8.
     */
    private fun hasH264Encoder(): Boolean = try {
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
            info.isEncoder && info.supportedTypes.any { it.equals("video/avc", ignoreCase = true) }
        }
    } catch (e: RuntimeException) {
        false
    }

    /** The front camera if there is one, else any camera. */
    private fun createCameraCapturer(enumerator: Camera1Enumerator): VideoCapturer? {
        val names = enumerator.getDeviceNames()
        // Front-facing names come first, then the others, each group in enumerator order. The
        // first name that yields a capturer wins; null means none did.
        val ordered = names.filter { enumerator.isFrontFacing(it) } + names.filter { !enumerator.isFrontFacing(it) }
        for (name in ordered) {
            val capturer = enumerator.createCapturer(name, null)
            if (capturer != null) return capturer
        }
        return null
    }

    /** The local stream: microphone track, and camera track for video calls. Runs on the executor. */
    private fun ensureLocalStream(): MediaStream? {
        // Null until the factory exists. After the first build the cached stream is returned, so
        // every connection shares one stream and one set of tracks.
        val factory = factory ?: return null
        localStream?.let { return it }
        val stream = factory.createLocalMediaStream(STREAM_ID)
        audioSource = factory.createAudioSource(MediaConstraints())
        localAudioTrack = factory.createAudioTrack(STREAM_ID + "a0", audioSource).apply { setEnabled(audioEnabled) }
        stream.addTrack(localAudioTrack)
        videoCapturer?.let { capturer ->
            videoSource = factory.createVideoSource(capturer)
            // The video track is made whenever there is a camera, even for an audio call, so that
            // enableVideoCall(true) can add it later.
            localVideoTrack = factory.createVideoTrack(STREAM_ID + "v0", videoSource).apply { setEnabled(videoCallEnabled) }
            // as with a camera turned off (enableVideoCall), an audio call offers no camera track
            if (videoCallEnabled) stream.addTrack(localVideoTrack)
            if (videoCallEnabled && !videoSourceStopped) capturer.startCapture(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_FPS)
        }
        localStream = stream
        return stream
    }

    /**
     * Both receive flags are always set, so remote audio and video are asked for even when no
     * video is sent. IceRestart is added only for createOffer(true).
     */
    private fun sdpConstraints(isRestart: Boolean = false) = MediaConstraints().apply {
        mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
        mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
        if (isRestart) mandatory.add(MediaConstraints.KeyValuePair("IceRestart", "true"))
    }

    /**
     * Does nothing before the factory exists. The channel's old connection is disposed before the
     * new one is made. The new wrapper enters the map only if creation succeeds, so a failure
     * leaves the channel with no connection.
     */
    fun createPeerConnection(eglContext: EglBase.Context, remoteRenderer: VideoRenderer.Callbacks?,
                             iceServers: List<PeerConnection.IceServer>, channel: String) {
        executor.execute {
            val factory = factory ?: return@execute
            val stream = ensureLocalStream()
            peerConnections.remove(channel)?.peerConnection?.dispose()
            val pcObserver = PeerConnectionController(executor, channel)
            val sdpObserver = SDPObserver(executor, null, channel)
            pcObserver.init(events)
            sdpObserver.init(events, videoCallEnabled)
            sdpObserver.createdPeerConnectionFactory(videoCallEnabled, preferredVideoCodec ?: VIDEO_CODEC_VP8)
            pcObserver.setRemoteRenderer(remoteRenderer)
            val peerConnection = factory.createPeerConnection(PeerConnection.RTCConfiguration(iceServers), MediaConstraints(), pcObserver)
            if (peerConnection == null) {
                logError("PeerConnectionClient could not create a peer connection for $channel")
                return@execute
            }
            sdpObserver.createPeerConnectionInternal(peerConnection)
            if (stream != null) peerConnection.addStream(stream)
            peerConnections[channel] = PeerConnectionWrapper(peerConnection, sdpObserver, pcObserver, ArrayList(iceServers))
            logDebug("PeerConnectionClient peer connection created for $channel")
        }
    }

    /** Offers are made on the SENDER connection only (see PeerController.checkOffer). */
    fun createOffer(isRestart: Boolean) {
        executor.execute {
            // Does nothing without a SENDER connection. The initiator flag is set in the same
            // task, before the offer is asked for.
            val wrapper = peerConnections[SENDER] ?: return@execute
            wrapper.sdpObserver.isInitiator = true
            wrapper.peerConnection?.createOffer(wrapper.sdpObserver, sdpConstraints(isRestart))
        }
    }

    fun createAnswer(channel: String) {
        executor.execute {
            // Nothing happens for a channel without a connection.
            val wrapper = peerConnections[channel] ?: return@execute
            // tells SDPObserver that the next local description set is this answer
            wrapper.sdpObserver.lclChanged = true
            wrapper.peerConnection?.createAnswer(wrapper.sdpObserver, sdpConstraints())
        }
    }

    fun setRemoteDescription(sdp: SessionDescription, channel: String) {
        executor.execute {
            val wrapper = peerConnections[channel] ?: return@execute
            // Marks an offer whose SDP text contains mozilla in any letter case; any answer, or an
            // offer without it, resets the flag. Example: an offer containing Mozilla gives true,
            // and the answer that follows gives false.
            wrapper.sdpObserver.isOfferFromMozilla = sdp.type == SessionDescription.Type.OFFER && sdp.description.contains("mozilla", ignoreCase = true)
            wrapper.peerConnection?.setRemoteDescription(wrapper.sdpObserver, sdp)
        }
    }

    fun addRemoteIceCandidate(candidate: IceCandidate, channel: String) {
        // Candidates for a channel without a connection are dropped; the others go to its SDP
        // observer, not straight to the connection.
        executor.execute { peerConnections[channel]?.sdpObserver?.addRemoteIceCandidate(candidate) }
    }

    /**
     * Clears both the SDP observer's initiator flag and the connection observer's offerer flag. It
     * is ignored if the channel has no connection when the task runs.
     */
    fun setIsNotInitiator(channel: String) {
        executor.execute {
            peerConnections[channel]?.let {
                it.sdpObserver.isInitiator = false
                it.pcObserver.isOfferer = false
            }
        }
    }

    /**
     * SENDER is our own camera; any other channel is a remote party, whose stream comes from the
     * connection CallFragment maps it to.
     */
    fun updateStreamRenderer(channel: String, renderer: VideoRenderer.Callbacks, allowMultipleRenderers: Boolean) {
        // The CallFragment mapping is tried first and the raw channel second. Without
        // allowMultipleRenderers the view is first taken off the local track, so it shows only the
        // remote stream.
        executor.execute {
            if (channel == SENDER) {
                setLocalRenderer(renderer, allowMultipleRenderers)
            } else {
                val wrapper = peerConnections[CallFragment.getReceiverPeerConnectionChannel(channel)] ?: peerConnections[channel]
                if (!allowMultipleRenderers) releaseLocalRendererInternal(renderer)
                wrapper?.pcObserver?.updateRenderer(renderer, allowMultipleRenderers)
            }
        }
    }

    fun initLocalStream(localRenderer: VideoRenderer.Callbacks) {
        executor.execute {
            ensureLocalStream()
            setLocalRenderer(localRenderer, false)
        }
    }

    /**
     * Without allowMultipleRenderers every other view is removed from the track and the map. The
     * view is also released from every connection observer. Example: the map holds A and B;
     * setting C alone leaves only C, with A and B detached.
     */
    private fun setLocalRenderer(renderer: VideoRenderer.Callbacks, allowMultipleRenderers: Boolean) {
        if (!allowMultipleRenderers) {
            for ((callbacks, videoRenderer) in localRenderers) if (callbacks != renderer) localVideoTrack?.removeRenderer(videoRenderer)
            localRenderers.keys.retainAll(listOf(renderer))
        }
        for (wrapper in peerConnections.values) wrapper.pcObserver.releaseRenderer(renderer)
        val videoRenderer = localRenderers.getOrPut(renderer) { VideoRenderer(renderer) }
        localVideoTrack?.addRenderer(videoRenderer)
    }

    fun releaseLocalRenderer(renderer: VideoRenderer.Callbacks) {
        executor.execute { releaseLocalRendererInternal(renderer) }
    }

    private fun releaseLocalRendererInternal(renderer: VideoRenderer.Callbacks) {
        localRenderers.remove(renderer)?.let { localVideoTrack?.removeRenderer(it) }
    }

    /**
     * The handler hears either way: it gets an error when there is no camera capturer or video is
     * off, and otherwise the capturer reports the switch.
     */
    fun switchCamera(handler: CameraVideoCapturer.CameraSwitchHandler) {
        executor.execute {
            val capturer = videoCapturer as? CameraVideoCapturer
            if (capturer == null || !videoCallEnabled) handler.onCameraSwitchError("No camera to switch to")
            else capturer.switchCamera(handler)
        }
    }

    /**
     * The flag, the track's enabled state and its place in the shared stream change together. A
     * start is still held back before the local stream exists or after stopVideoSource.
     */
    fun enableVideoCall(enable: Boolean) {
        executor.execute {
            videoCallEnabled = enable
            localVideoTrack?.let { track ->
                track.setEnabled(enable)
                // the stream offered after the restart that follows has the camera track only while it is on
                localStream?.let { if (enable) { if (!it.videoTracks.contains(track)) it.addTrack(track) } else it.removeTrack(track) }
            }
            if (enable) startVideoSourceInternal() else stopVideoSourceInternal()
        }
    }

    /** True when the microphone is there to switch; the track follows on the executor. */
    fun enableAudio(enable: Boolean): Boolean {
        if (isClosing) return false
        audioEnabled = enable
        executor.execute { localAudioTrack?.setEnabled(enable) }
        return true
    }

    /**
     * An app-level stop that lasts through enableVideoCall and stream creation until
     * startVideoSource.
     */
    fun stopVideoSource() = executor.execute {
        videoSourceStopped = true
        stopVideoSourceInternal()
    }

    fun startVideoSource() = executor.execute {
        videoSourceStopped = false
        if (videoCallEnabled) startVideoSourceInternal()
    }

    private fun stopVideoSourceInternal() {
        try {
            videoCapturer?.stopCapture()
        } catch (e: InterruptedException) {
            logError("PeerConnectionClient stopCapture interrupted")
        }
    }

    private fun startVideoSourceInternal() {
        if (localStream != null && !videoSourceStopped) videoCapturer?.startCapture(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_FPS)
    }

    /** Closes the connections of every channel but SENDER; the local stream stays for the next partner. */
    fun closeShuffle() {
        // filter copies the keys before removal. SENDER, the local stream, the camera and the
        // factory remain.
        executor.execute {
            for (channel in peerConnections.keys.filter { it != SENDER }) peerConnections.remove(channel)?.peerConnection?.dispose()
        }
    }

    /**
     * Closes the SENDER connection only, or everything (connections, local stream, camera,
     * factory); then reports on the executor.
     */
    fun close(releaseSenderOnly: Boolean, callback: (Boolean) -> Unit) {
        // at once, so that a call started before the executor gets here has a client of its own
        if (!releaseSenderOnly) synchronized(PeerConnectionClient::class.java) { if (instance == this) instance = null }
        // The sender-only branch keeps the executor running. The full branch disposes the
        // connections first and the factory last, after everything it made. The callback runs on
        // the executor before shutdown.
        executor.execute {
            if (releaseSenderOnly) {
                peerConnections.remove(SENDER)?.peerConnection?.dispose()
                callback(true)
                return@execute
            }
            for (wrapper in peerConnections.values) wrapper.peerConnection?.dispose()
            peerConnections.clear()
            videoCapturer?.dispose()
            videoCapturer = null
            // The stream's dispose takes the tracks it holds, so the video track is disposed here
            // only when it was left out of the stream.
            localVideoTrack?.let { track -> if (localStream?.videoTracks?.contains(track) != true) track.dispose() }
            localStream?.dispose()
            localStream = null
            localAudioTrack = null
            localVideoTrack = null
            localRenderers.clear()
            videoSource?.dispose()
            videoSource = null
            audioSource?.dispose()
            audioSource = null
            factory?.dispose()
            factory = null
            events = null
            callback(true)
            // After shutdown this executor rejects new tasks. getInstance already hands out a new
            // client because instance was cleared at the start of close.
            executor.shutdown()
        }
    }
}
