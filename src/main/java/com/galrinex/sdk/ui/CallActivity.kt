/*
 * Runs one call from start to end and links the UI fragment, the peer connections and the
 * signalling socket. onCreate builds the PeerController and the client, each with its own events
 * object. The task classes in CallActivityTasks then call back into the internal on… methods here.
 * fragmentCreated starts the sign-in or the join once. Each request that expects a reply registers
 * a callback under a fresh call id, and handleCallback runs it when a message with that id
 * arrives. endCall runs only once and release is idempotent, so every exit path (hang-up, remote
 * end, timeout, onDestroy) can reach them without doing the teardown twice.
 */
package com.galrinex.sdk.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.ToneGenerator
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.os.Vibrator
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import com.galrinex.sdk.Galrinex
import com.galrinex.sdk.Internals
import com.galrinex.sdk.R
import com.galrinex.sdk.adapters.CallFragmentsAdapter
import com.galrinex.sdk.api.signaling.GalrinexClientImpl
import com.galrinex.sdk.extensions.logCs
import com.galrinex.sdk.extensions.notificationManager
import com.galrinex.sdk.extensions.showShareDialog
import com.galrinex.sdk.fragments.CallFragment
import com.galrinex.sdk.model.CallActivityRepository
import com.galrinex.sdk.model.CallEndReason
import com.galrinex.sdk.model.ChatMessage
import com.galrinex.sdk.model.GRV_EXTRA_APP_VERSION
import com.galrinex.sdk.model.GRV_EXTRA_CLIENT_ID
import com.galrinex.sdk.model.GRV_EXTRA_IS_GALRINEX_APP
import com.galrinex.sdk.model.GRV_EXTRA_IS_SHUFFLE_APP
import com.galrinex.sdk.model.GRV_EXTRA_VIDEO_CALL
import com.galrinex.sdk.model.PeerController
import com.galrinex.sdk.model.SENDER
import com.galrinex.sdk.model.connection.CallConnectionParameters
import com.galrinex.sdk.model.connection.LoginParameters
import com.galrinex.sdk.model.connection.ReconnectParameters
import com.galrinex.sdk.model.connection.SignalingParameters
import com.galrinex.sdk.model.request.IceCandidate
import com.galrinex.sdk.model.response.WebSocketMessage
import com.galrinex.sdk.notifications.ONGOING_CALL_NOTIFICATION_DISCONNECT_INTENT
import com.galrinex.sdk.notifications.closeOngoingCallNotification
import com.galrinex.sdk.notifications.showOngoingCallNotification
import java.util.concurrent.TimeUnit
import org.webrtc.EglBase
import org.webrtc.SessionDescription
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subjects.PublishSubject

/**
 * The call screen. Started by Galrinex.Builder.build() with the call's extras; it signs in to the
 * signalling server (API auth for third-party apps), joins the room, runs the peer connection with
 * the other party and returns the galrinex.* result extras with a [CallEndReason] when it ends.
 */
class CallActivity : AppCompatActivity() {

    /**
     * Companion fields outlive each activity instance and are read from other classes; for
     * example, NotificationReceiver checks isActivityRunning. onCreate resets the call-related
     * ones for every new call.
     */
    companion object {
        var debugListener: Galrinex.DebugListener? = null
        var eventsListener: Galrinex.EventsListener? = null

        /**
         * Set in onResume and onPause and cleared in onDestroy; endCall passes it to callEnd.
         */
        var isActivityInForeground = false
        var isActivityRunning = false
        var notifVisible = false
        /**
         * Id of the user-joined notification that onResume cancels when notifVisible is set.
         */
        const val USER_JOINED_NOTIF = 7890

        /** True from the first ICE connection of a call until it ends. */
        var iceConnected = false
        /** Whether our own signalling socket works (false while it is being reconnected). */
        var isOurConnectionOK = true

        @get:JvmName("galrinexApp")
        var isGalrinexApp = false
        fun isGalrinexApp() = isGalrinexApp
        var isShuffleApp = false
        var appVersion = ""
        var topAdHeight = 0

        /**
         * Timings: one ping every 10 s, controls hide after 5000 ms, a reconnect retry every 2000
         * ms, and a 3000 ms wait for the hang-up reply.
         */
        private const val PING_INTERVAL_SECONDS = 10L
        private const val CONTROLS_HIDE_DELAY = 5000L
        private const val RECONNECT_RETRY_DELAY = 2000L
        private const val HANGUP_ANSWER_TIMEOUT = 3000L
        /** The id a remote party gets when the server names none (a 1-to-1 call). */
        internal const val REMOTE_CHANNEL = "remote"
    }

    lateinit var repository: CallActivityRepository
    lateinit var callFragment: CallFragment
    lateinit var peerController: PeerController
    /**
     * Shared EGL context, created in onCreate and released in onDestroy; the peer connections
     * render through it, so `!!` on it holds only between those two calls.
     */
    var rootEglBase: EglBase? = null
    /**
     * Built by readExtras in onCreate, so the `!!` uses later in the call rely on onCreate having
     * run.
     */
    var callConnectionParameters: CallConnectionParameters? = null
    /**
     * Looping ringback tone; it is paused when the room is joined or ICE connects, and released in
     * release().
     */
    var mediaPlayer: MediaPlayer? = null
    var wasLocalCameraToggled = false
    /**
     * When true, a successful socket reconnect sends a restart on SENDER; onRestart clears it once
     * a restart has run.
     */
    var shouldSendRestartOffer = false

    /** True while our microphone is muted; the other side is told of every change. */
    var muteState = false
        set(value) {
            // Every assignment sends the state, even if the value has not changed; nothing is sent
            // while client is null.
            field = value
            client?.sendSetMuteState(value)
        }

    @get:JvmName("callEstablished")
    var isCallEstablished = false
        /**
         * Becomes true on the first ICE connection and false only in release(), so an ICE restart
         * does not reset it.
         */
        private set
    fun isCallEstablished() = isCallEstablished

    @get:JvmName("shuffleCall")
    val isShuffleCall: Boolean
        get() = callConnectionParameters?.shuffleUid?.isNotEmpty() == true
    fun isShuffleCall() = isShuffleCall

    @get:JvmName("directCode")
    val isDirectCode: Boolean
        get() = callConnectionParameters?.isDirectCode() == true
    fun isDirectCode() = isDirectCode

    /** A first-party app (matched by package and signature in Galrinex.initCall). */
    @get:JvmName("ourApp")
    val isOurApp: Boolean
        get() = isGalrinexApp || isShuffleApp
    fun isOurApp() = isOurApp

    /**
     * Refreshed from each onConnectedToRoom; it stays false until the room is joined.
     */
    private var isPro = false
    fun isUserPro() = isPro

    /**
     * Read by OutdatedVersionTask; when true, the outdated-protocol dialog is never shown.
     */
    internal var preventOutdatedProtocolWarning = false
        private set

    /**
     * Set in onCreate; all uses are null-safe, so a request made while it is null is dropped
     * without an error.
     */
    private var client: GalrinexClientImpl? = null
    private var callCode = ""
    private var clientId = ""
    private var videoCall = true
    private var userToken = ""
    private var vibrateInChat = true
    private var disableChat = false
    private var showShuffleHints = false

    /**
     * Ids start at 1 and grow by one for each request, so the first request gets 1 and the next 2.
     * endCall also takes an id for its hang-up without registering a callback, so a reply to that
     * hang-up is only logged.
     */
    private var nextCallId = 1
    /**
     * An entry is removed when its reply arrives. Callbacks that are never answered stay until
     * release() clears the map.
     */
    private val pendingCallbacks = HashMap<Int, (WebSocketMessage) -> Unit>()
    /**
     * Emits once in onDestroy, which ends every subscription made through bind() via takeUntil.
     */
    private val destroyed = PublishSubject.create<Unit>()
    /**
     * Handler() binds to the looper of the thread that builds the activity, the main thread, so
     * every post here runs on the UI thread.
     */
    private val handler = Handler()
    /**
     * Keeps fragmentCreated from starting login, auth or join a second time when the fragment
     * rebuilds its views.
     */
    private var started = false
    /**
     * One-way flag set by endCall or onDestroy; once it is set, isCallRunning is false and most
     * event handlers return early.
     */
    private var ending = false
    /**
     * onCalleeUnavailable overwrites this, so a later close without a hang-up reports, for
     * example, LINE_BUSY instead of HANGUP.
     */
    private var endReason = CallEndReason.HANGUP
    private var leftMessageTo: String? = null
    private var messagesSent = 0
    /**
     * Seconds of connected time, one per tick of the duration timer; it is not reset when ICE
     * reconnects.
     */
    private var callDuration = 0
    private var durationSubscription: Subscription? = null
    private var pingSubscription: Subscription? = null
    private var fullscreen = false
    private var hideUiNext = true
    /**
     * Time of the first loss in the current outage; onSocketLost sets it only on the switch from
     * OK to lost.
     */
    private var reconnectStarted = 0L
    private var proximityLock: PowerManager.WakeLock? = null

    /**
     * Fires only while the controls are shown (not fullscreen), so the timer can hide them but
     * never brings them back.
     */
    private val hideControls = Runnable { if (iceConnected && hideUiNext && !fullscreen) toggleCallControlViewVisibility() }

    private val disconnectReceiver = object : BroadcastReceiver() {
        // The disconnect action of the ongoing-call notification ends the call and sends a
        // hang-up.
        override fun onReceive(context: Context, intent: Intent) = endCall(CallEndReason.HANGUP)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The companion flags may still hold the previous call's values, so they are reset before
        // this call uses them.
        isActivityRunning = true
        iceConnected = false
        isOurConnectionOK = true
        // Must run before PeerController is built, because videoCall and callConnectionParameters
        // come from the extras.
        readExtras()

        repository = CallActivityRepositoryFactory()
        rootEglBase = EglBase.create()
        peerController = PeerController(videoCallEnabled = videoCall, controlsRepository = repository)
        peerController.onCreate(this, CallActivityPeerConnectionEvents(this))
        client = GalrinexClientImpl.persistentClient(CallActivityRoomSignalingEvents(this), this)
        // Lets the app's call actions reach this activity; release() sets it back to null.
        Internals.callActions = CallActivityCallActions(this)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The volume keys change the voice-call stream rather than media volume.
        volumeControlStream = AudioManager.STREAM_VOICE_CALL
        setContentView(R.layout.grv_activity_call)
        callFragment = CallFragment()
        findViewById<ViewPager>(R.id.call_view_pager).adapter = CallFragmentsAdapter(supportFragmentManager, listOf(callFragment))

        // MediaPlayer.create returns null on failure, and each later use is null-safe.
        mediaPlayer = MediaPlayer.create(this, R.raw.grv_ringback)?.apply { isLooping = true }
        // Unregistered in onDestroy, where a missing registration is tolerated.
        registerReceiver(disconnectReceiver, IntentFilter(ONGOING_CALL_NOTIFICATION_DISCONNECT_INTENT))
        eventsListener?.callInit(videoCall, callCode)
    }

    private fun readExtras() {
        // With no extras, every field below takes its default: empty strings, video on, and chat
        // vibration on.
        val extras = intent.extras ?: Bundle()
        callCode = extras.getString(Galrinex.GRV_RES_CALL_CODE, "")
        videoCall = extras.getBoolean(GRV_EXTRA_VIDEO_CALL, true)
        clientId = extras.getString(GRV_EXTRA_CLIENT_ID, "")
        isGalrinexApp = extras.getBoolean(GRV_EXTRA_IS_GALRINEX_APP, false)
        isShuffleApp = extras.getBoolean(GRV_EXTRA_IS_SHUFFLE_APP, false)
        appVersion = extras.getString(GRV_EXTRA_APP_VERSION, "") ?: ""
        disableChat = extras.getBoolean(Galrinex.GRV_EXTRA_DISABLE_CHAT, false)
        vibrateInChat = extras.getBoolean(Galrinex.GRV_EXTRA_VIBRATE_IN_CHAT, true)
        preventOutdatedProtocolWarning = extras.getBoolean(Galrinex.GRV_EXTRA_PREVENT_SHOWING_OUTDATED_PROTOCOL_WARNING, false)
        // the private extras only count for the first-party apps
        val ours = isGalrinexApp || isShuffleApp
        // For non-first-party apps every private extra reads as "", so the token, GCM token,
        // direct code and referrer are all empty whatever the intent holds.
        fun private(key: String) = if (ours) extras.getString(key, "") ?: "" else ""
        userToken = private(Internals.EXTRA_USER_TOKEN)
        showShuffleHints = ours && extras.getBoolean(Internals.EXTRA_SHOW_SHUFFLE_HINTS, false)
        // The shuffle uid is read only for the shuffle app; a Galrinex-app intent that carries one
        // still gets "", so isShuffleCall stays false.
        callConnectionParameters = CallConnectionParameters(
            callCode,
            private(Internals.EXTRA_GCM_TOKEN),
            private(Internals.EXTRA_DIRECT_CODE),
            private(Internals.EXTRA_REFERRER),
            if (isShuffleApp) private(Internals.EXTRA_SHUFFLE_UID) else ""
        )
    }

    /**
     * False once the call is ending or the activity is destroyed; nearly every event entry point
     * checks it first.
     */
    internal fun isCallRunning() = !ending && !isDestroyed

    /** Runs each time the fragment initialises its views; the connection is started once. */
    fun fragmentCreated() {
        // These steps repeat on each call so renderers and control icons rebind to freshly created
        // views; only the part after `started` is once per activity.
        repository.initCallParams(callConnectionParameters!!)
        callFragment.createFragmentVideoRenderers()
        peerController.initLocalStream(callFragment.getLocalRenderer())
        peerController.refreshControlIcons()
        if (disableChat) callFragment.disableChat()
        if (started) return
        started = true
        client?.notifyIceConnectionChange(true)
        // Branches: a shuffle call with hints starts no login, join or ping here. A first-party
        // app with a user token logs in, and the join follows in connectionChanged. One without a
        // token joins at once. Third-party apps go through API auth before the join.
        when {
            isShuffleCall && showShuffleHints -> callFragment.showShuffleHints()
            isOurApp -> {
                if (userToken.isNotEmpty()) client?.sendSocketLogin(LoginParameters(callConnectionParameters!!.gcmToken, userToken))
                else sendJoin()
                schedulePing()
            }
            else -> {
                requestApiAuth()
                schedulePing()
            }
        }
    }

    // ---- signalling requests and their callbacks ----

    private fun expectCallback(callback: (WebSocketMessage) -> Unit): Int {
        // A post-increment, so the id returned is the value before the step; with nextCallId at 3,
        // this returns 3 and leaves 4.
        val id = nextCallId++
        pendingCallbacks[id] = callback
        return id
    }

    internal fun handleCallback(message: WebSocketMessage) {
        // A message without call_id looks up -1, which is never registered because ids start at 1,
        // so it is logged and dropped.
        val callback = pendingCallbacks.remove(message.call_id ?: -1)
        if (callback == null) {
            logCs("CallActivity callback without a request, call id ${message.call_id}")
            return
        }
        // The entry is removed even after destruction, but the callback is skipped so it cannot
        // touch released views.
        if (!isDestroyed) callback(message)
    }

    /** Third-party apps: the server hands a token that the app's backend signs. */
    private fun requestApiAuth() {
        // The token comes either as a bare string result or as the "token" field of a map result.
        // An error or an empty token ends the call; otherwise the app is asked to sign it, and the
        // signature returns through useSignedToken.
        client?.sendApiAuthRequest(expectCallback { message ->
            val token = message.result as? String ?: (message.result as? Map<*, *>)?.get("token") as? String
            if (message.error != null || token.isNullOrEmpty()) endCall(errorReason(message))
            else eventsListener?.requestToSignApiAuthToken(token)
        })
    }

    /** The app's signature of the token; an empty one means the app could not sign. */
    fun useSignedToken(token: String) {
        // The app may answer from any thread, so the work moves to the UI thread and re-checks
        // that the call still runs.
        runOnUiThread {
            if (!isCallRunning()) return@runOnUiThread
            if (token.isEmpty()) {
                endCall(CallEndReason.INVALID_CREDENTIALS)
                return@runOnUiThread
            }
            // The server checks the signed token; success moves on to the room join, and any error
            // ends the call.
            client?.sendApiAuth(clientId, token, expectCallback { message ->
                if (message.error != null) endCall(errorReason(message)) else sendJoin()
            })
        }
    }

    /**
     * Order matters: a ban is checked before a repeat join, and both before credentials. A reply
     * with no error at all, such as auth with an empty token, counts as INVALID_CREDENTIALS.
     */
    private fun errorReason(message: WebSocketMessage) = when {
        message.error?.isTemporarilyBanned() == true -> CallEndReason.TEMPORARILY_BANNED
        message.error?.isRepeatJoinAttempted() == true -> CallEndReason.REPEAT_JOIN
        message.error == null || message.error.isInvalidCredentials() -> CallEndReason.INVALID_CREDENTIALS
        else -> CallEndReason.CONNECTION_ERROR
    }

    fun sendJoin() {
        // Relies on readExtras having filled callConnectionParameters.
        client?.joinRoom(callConnectionParameters!!, expectCallback { handleJoinCallback(it) })
    }

    /**
     * The join callback tells our party order and the room's code, and whether we wait for the
     * other party (result "waiting", or {"waiting": true}) or found it there.
     */
    private fun handleJoinCallback(message: WebSocketMessage) {
        if (message.error != null) {
            endCall(errorReason(message))
            return
        }
        // Fields in a map result win over the message's own fields. With result "waiting" the map
        // is null, so partyOrder comes from message.partyOrder and code from message.code or,
        // failing that, callCode.
        val result = message.result as? Map<*, *>
        val partyOrder = (result?.get("partyOrder") as? Number)?.toInt() ?: message.partyOrder
        val code = result?.get("code") as? String ?: message.code ?: callCode
        val waiting = message.result == "waiting" || result?.get("waiting") == true
        if (waiting) callFragment.waitingReceived(partyOrder, code)
        else callFragment.callJoined(partyOrder, code, callConnectionParameters!!.directCode)
    }

    fun schedulePing() {
        // Dropping the old subscription first means a second call replaces the ping stream instead
        // of adding one.
        pingSubscription?.unsubscribe()
        // Observable.interval first emits after one period, so the first ping goes out 10 s after
        // scheduling; it stops on destroy through bind.
        pingSubscription = bind(Observable.interval(PING_INTERVAL_SECONDS, TimeUnit.SECONDS), Action1 { client?.sendSocketPing() })
    }

    fun pongReceived() {
        logCs("CallActivity pong")
    }

    fun connectionChanged(connected: Boolean) {
        runOnUiThread {
            if (!isCallRunning()) return@runOnUiThread
            logCs("CallActivity socket open $connected")
            // Only the logged-in flow joins here. joinSentAfterLogin limits this to one join per
            // activity, so a socket that reopens later does not join again.
            if (connected && userToken.isNotEmpty() && !isCallEstablished && !joinSentAfterLogin) {
                joinSentAfterLogin = true
                sendJoin()
            }
        }
    }

    private var joinSentAfterLogin = false

    fun reportError(throwable: Throwable) {
        logCs(throwable)
        // Any socket error is handled like a lost socket, which leads to reconnecting or to ending
        // the call.
        runOnUiThread { onSocketLost() }
    }

    // ---- the room and the peer connections ----

    /** The peer connection serving a channel: SENDER for every channel of a 1-to-1 call. */
    internal fun peerChannel(channel: String) = CallFragment.getReceiverPeerConnectionChannel(if (channel == REMOTE_CHANNEL) SENDER else channel)

    internal fun onConnectedToRoom(params: SignalingParameters) {
        if (!isCallRunning()) return
        // The other party is in the room, so the ringback stops.
        mediaPlayer?.takeIf { it.isPlaying }?.pause()
        // the other party's channel is its id; without one it is the one remote party
        val participant = if (params.channel == SENDER) REMOTE_CHANNEL else params.channel
        val fragmentParams = withChannel(params, participant)
        isPro = params.pro
        callFragment.connectedToRoom(fragmentParams)
        callFragment.handleIsUserPro(params.pro)
        val pcChannel = peerChannel(participant)
        peerController.onConnectedToRoomInternal(withChannel(params, pcChannel), rootEglBase!!,
            callFragment.getRendererForChannel(participant), pcChannel)
    }

    /**
     * Copies every field and swaps only the channel; a new SignalingParameters field has to be
     * added here too, or it is lost in both copies.
     */
    private fun withChannel(params: SignalingParameters, channel: String) = SignalingParameters(params.initiator, params.wssUrl,
        params.iceServers, params.separated, channel, params.pro, params.protocolVersion, params.partyOrder, params.isCallerJoined)

    /**
     * An ICE restart: both sides make their peer connection of the channel anew; the side asked
     * answers restart_ready, the side that asked then offers.
     */
    internal fun onRestart(params: SignalingParameters, sendReady: Boolean) {
        if (!isCallRunning()) return
        val pcChannel = peerChannel(params.channel)
        // The sender connection shows the fragment's non-sender channel; an empty one yields a
        // null remote renderer.
        val remoteChannel = if (pcChannel == SENDER) callFragment.nonSenderChannel else pcChannel
        // The old connection of the channel is torn down before a new one is built on the same
        // channel.
        peerController.destroyPeerConnection(pcChannel)
        peerController.createAfterReset(withChannel(params, pcChannel), rootEglBase!!, callFragment.getLocalRenderer(),
            if (remoteChannel.isEmpty()) null else callFragment.getRendererForChannel(remoteChannel))
        // The asked side only signals readiness; the asking side offers with an ICE restart.
        if (sendReady) client?.sendRestartReady(pcChannel)
        else peerController.sendOffer(isRestart = true)
        shouldSendRestartOffer = false
    }

    internal fun onLocalDescription(sdp: SessionDescription, streamChanged: Boolean, channel: String) {
        if (!isCallRunning()) return
        client?.sendSdp(sdp, channel)
        // A changed local stream also resends the video fitting mode so the other side can lay out
        // the new video.
        if (streamChanged) client?.sendVideoFittingMode()
    }

    internal fun onLocalIceCandidate(candidate: IceCandidate, channel: String) {
        if (isCallRunning()) client?.sendLocalIceCandidate(candidate, channel)
    }

    internal fun onIceConnected() {
        if (!isCallRunning()) return
        // Both flags stay true until release(), so later code treats the call as connected even
        // during an ICE restart.
        iceConnected = true
        isCallEstablished = true
        wasLocalCameraToggled = false
        mediaPlayer?.takeIf { it.isPlaying }?.pause()
        client?.notifyIceConnectionChange(true)
        repository.notifyIceConnected(true)
        callFragment.callConnected()
        callFragment.showDragLayout()
        callFragment.updatePreviews()
        // A second ICE connection (after a restart) replaces the timer instead of adding a second
        // one that would count twice as fast.
        durationSubscription?.unsubscribe()
        durationSubscription = bind(Observable.interval(1, TimeUnit.SECONDS), Action1 {
            callDuration++
            callFragment.updateDuration(callDuration)
        })
        // Asks for the call status; the reply goes to the fragment.
        client?.sendGetStatus(expectCallback { callFragment.handleGetStatusCallback(it) })
        // From here on, the controls hide themselves after CONTROLS_HIDE_DELAY without use.
        resetTimer()
        checkProximitySensor()
        eventsListener?.callEstablished(callCode)
    }

    internal fun onNoVideoSupport() {
        // Turns video off for the rest of the call and tells the repository the camera is off.
        peerController.videoCallEnabled = false
        repository.notifyCameraEnabled(false)
    }

    /** ICE failed on the offering side: restart it when our socket works, else after reconnecting. */
    fun reconnected(channel: String) {
        runOnUiThread {
            // While our own socket is down, nothing is sent here.
            if (isCallRunning() && isOurConnectionOK) client?.sendRestart(channel)
        }
    }

    fun onClickDisableVideo() {
        callFragment.toggleDisableVideo()
        peerController.toggleVideo()
        val enabled = peerController.videoCallEnabled
        callFragment.localCameraToggled(enabled)
        // the other side learns of the camera through a restart of the connection
        if (iceConnected) client?.sendRestart(SENDER)
    }

    // ---- losing and regaining our socket ----

    internal fun onSocketLost() {
        if (!isCallRunning()) return
        // Before ICE connects, or without our own channel id, there is nothing to reconnect to, so
        // the call ends at once.
        if (!iceConnected || callFragment.ownChannel.isEmpty()) {
            endCall(CallEndReason.CONNECTION_ERROR)
            return
        }
        // Only the first failure of an outage records the start time and tells the fragment and
        // the client; later retries keep that start time.
        if (isOurConnectionOK) {
            isOurConnectionOK = false
            reconnectStarted = System.currentTimeMillis()
            callFragment.notifySocketConnectionStatusChanged(false)
            client?.notifyIceConnectionChange(false)
        }
        // With reconnectionTimeout 30, the call ends on the first loss report more than 30000 ms
        // after the outage began; until then each report schedules one more try 2000 ms later.
        if (System.currentTimeMillis() - reconnectStarted > callFragment.reconnectionTimeout * 1000L) {
            endCall(CallEndReason.CONNECTION_ERROR)
            return
        }
        handler.postDelayed(TryReconnectingSocketTask(this), RECONNECT_RETRY_DELAY)
    }

    internal fun sendSocketReconnect(callback: (WebSocketMessage) -> Unit) {
        // Our own channel id tells the server which party the new socket replaces; the reply is
        // registered under a fresh call id.
        client?.sendSocketReconnect(ReconnectParameters(callFragment.ownChannel, expectCallback(callback)))
    }

    fun handleReconnectCallback(message: WebSocketMessage) {
        if (!isCallRunning()) return
        // A refused reconnect ends the call instead of retrying.
        if (message.error != null) {
            endCall(CallEndReason.CONNECTION_ERROR)
            return
        }
        isOurConnectionOK = true
        client?.notifyIceConnectionChange(true)
        callFragment.notifySocketConnectionStatusChanged(true)
        // A restart held back while the socket was down is sent now, once.
        if (shouldSendRestartOffer) {
            shouldSendRestartOffer = false
            client?.sendRestart(SENDER)
        }
    }

    // ---- in-call actions ----

    fun sendChatMessage(chatMessage: ChatMessage) {
        // Counted even when client is null; endCall reports the total.
        messagesSent++
        client?.sendChatMessage(chatMessage.message)
    }

    internal fun onChatMessage(message: WebSocketMessage) {
        if (!isCallRunning()) return
        // The sender label is `from`, else `channel`, else ""; the `true` flag is the value this
        // path always uses for received messages.
        callFragment.chatMessageReceived(ChatMessage(message.message, true, message.from ?: message.channel ?: "", message.partyOrder))
        if (vibrateInChat) {
            // The one-argument vibrate is deprecated but still used; each message buzzes for 150
            // ms.
            @Suppress("DEPRECATION")
            (getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(150)
        }
    }

    fun sendRoomLockChanged(locked: Boolean) {
        // The client is told to lock or unlock the room; ToggleRoomLockTask updates the fragment's
        // flag before calling this.
        if (locked) client?.sendLockRoom() else client?.sendUnlockRoom()
    }

    fun sendStartRecording(layout: String) {
        // The client sends the chosen layout with a fresh call id, and the server's reply goes to
        // the fragment's recording handler.
        client?.sendStartRecording(expectCallback { callFragment.handleStartRecordingCallback(it) }, layout)
    }

    fun sendStopRecording() {
        // The reply to the stop request is routed to the fragment the same way as the start reply.
        client?.sendStopRecording(expectCallback { callFragment.handleStopRecordingCallback(it) })
    }

    fun reportCallClicked() {
        // Our own channel id goes with the report.
        client?.sendReportCall(callFragment.ownChannel)
    }

    /**
     * For code "AB12" the link is the configured base URL followed by "/ab12".
     */
    fun getShareableLink() = "${getString(R.string.grv_galrinex_url)}/${callCode.lowercase()}"

    fun shareCallCode() = showShareDialog(getShareableLink())

    fun playRecordingSound() = playTone(ToneGenerator.TONE_PROP_BEEP2)

    fun scheduleEndSound() {
        // A short pause before the prompt tone; release() removes this post if it has not run yet.
        handler.postDelayed({ playTone(ToneGenerator.TONE_PROP_PROMPT) }, 300)
    }

    private fun playTone(tone: Int) {
        try {
            // Volume 80 of 100 on the call stream; the generator is released after the 300 ms
            // tone. The ToneGenerator constructor can throw RuntimeException, which is logged
            // instead.
            val generator = ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80)
            generator.startTone(tone, 300)
            // A new Handler rather than the activity's, so release() does not cancel this cleanup.
            Handler().postDelayed({ generator.release() }, 300)
        } catch (e: RuntimeException) {
            e.logCs()
        }
    }

    fun interstitialAdClosed() {
        // Closes the screen only when the call has already ended.
        if (ending) finish()
    }

    // ---- controls and system UI ----

    fun <T> bind(source: Observable<T>, action: Action1<T>): Subscription =
        source.takeUntil(destroyed)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(action, Action1<Throwable> { it.logCs() })

    /** Hides the controls after a while of no use, once the call runs. */
    fun resetTimer() {
        // Removing before posting keeps at most one pending hide.
        handler.removeCallbacks(hideControls)
        handler.postDelayed(hideControls, CONTROLS_HIDE_DELAY)
    }

    fun shouldHideUINext(hide: Boolean) {
        // The flag is read by hideControls when the timer fires, so it takes effect on the next
        // timeout.
        hideUiNext = hide
        resetTimer()
    }

    fun toggleCallControlViewVisibility() {
        // fullscreen true hides the controls and the system bars; false shows them again.
        fullscreen = !fullscreen
        callFragment.fullscreenToggled(fullscreen)
        if (fullscreen) hideSystemUi() else showSystemUi()
        resetTimer()
    }

    @Suppress("DEPRECATION")
    private fun hideSystemUi() {
        // Keeps the layout flags of showSystemUi, so content does not move when the bars go.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    @Suppress("DEPRECATION")
    fun showSystemUi() {
        // Keeps the layout-stable flags so the content stays in place when the bars come back.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    /** The leave-a-message form needs the system bars and the keyboard as usual. */
    @Suppress("DEPRECATION")
    fun removeUiFlags() {
        // Also stops the pending auto-hide, which would otherwise hide the bars again.
        handler.removeCallbacks(hideControls)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    /**
     * With audio on the earpiece and the chat closed, the screen goes off at the ear.
     */
    fun checkProximitySensor() {
        // The lock is wanted only on a connected call with the earpiece active and the chat
        // closed.
        val wanted = iceConnected && !peerController.speakerEnabled() && !callFragment.isChatVisible()
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A lock is acquired once and kept while still wanted; devices without the proximity
        // wake-lock level get none.
        if (wanted && proximityLock == null && powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            proximityLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "galrinex:proximity").apply { acquire() }
        } else if (!wanted) {
            // Released as soon as the speaker or chat is on, or the call is no longer connected.
            proximityLock?.release()
            proximityLock = null
        }
    }

    override fun onBackPressed() {
        // Back closes the chat first; otherwise it moves the task to the back without ending the
        // call.
        if (isCallRunning() && callFragment.isChatVisible()) callFragment.returnFromChat()
        else moveTaskToBack(true)
    }

    override fun onResume() {
        super.onResume()
        isActivityInForeground = true
        // The user-joined notice is pointless once the screen is visible.
        if (notifVisible) {
            notificationManager.cancel(USER_JOINED_NOTIF)
            notifVisible = false
        }
        // The ongoing-call notification is removed whenever the call screen is back in front.
        closeOngoingCallNotification()
    }

    override fun onPause() {
        super.onPause()
        isActivityInForeground = false
        // Leaving a connected, running call shows the ongoing-call notification, which is how
        // NotificationReceiver brings the screen back.
        if (iceConnected && isCallRunning()) showOngoingCallNotification(callCode)
    }

    // ---- the end of a call ----

    /** The hang-up button: before the call is up, the server may offer to leave a message. */
    fun disconnectIfAppropriate() {
        if (!isCallRunning()) return
        // A connected call, or one with no socket, hangs up at once with no leave-message step.
        if (iceConnected || client?.getWebSocket() == null) {
            endCall(CallEndReason.HANGUP)
            return
        }
        // Asks the server to hang up and waits for its reply. The fragment sees the reply first,
        // and an error or empty result closes the screen with the stored end reason.
        client?.closeRoomConnection(false, expectCallback { message ->
            callFragment.handleHangupCallback(message)
            if (message.error != null || message.result == null) disconnectWithoutBackgrounding()
        })
        // a server that never answers the hangup does not keep the screen open
        handler.postDelayed({ if (isCallRunning() && !leaveMessageShown()) endCall(CallEndReason.HANGUP, false) }, HANGUP_ANSWER_TIMEOUT)
    }

    /**
     * The form counts as shown while a view with that id is in the hierarchy.
     */
    private fun leaveMessageShown() = findViewById<View>(R.id.leave_message) != null

    internal fun onCalleeUnavailable(token: String?, reason: CallEndReason, isUnavailable: Boolean) {
        if (!isCallRunning()) return
        // Kept so that closing after the leave-message form reports this reason.
        endReason = reason
        mediaPlayer?.takeIf { it.isPlaying }?.pause()
        callFragment.setupLeaveAMessage(token, isUnavailable)
    }

    /** A message was left for the callee; the call ends with its name in the result. */
    fun messageLeft(to: String) {
        // Stored before closing so endCall adds GRV_RES_LEFT_MESSAGE_TO to the result.
        leftMessageTo = to
        disconnectWithoutBackgrounding()
    }

    /**
     * Ends the call and closes the screen (rather than moving it to the back).
     * @param sendHangup whether the server is still to be told (the app ended the call).
     */
    fun disconnectWithoutBackgrounding(sendHangup: Boolean = false) {
        // When sendHangup is true the reason is always HANGUP; otherwise it is the stored
        // endReason, for example LINE_BUSY after onCalleeUnavailable.
        runOnUiThread { endCall(if (sendHangup) CallEndReason.HANGUP else endReason, sendHangup) }
    }

    internal fun endCall(reason: CallEndReason, sendHangup: Boolean = true) {
        // The first caller wins; later calls, including those from delayed posts, return here.
        if (ending || isDestroyed) return
        ending = true
        endReason = reason
        logCs("CallActivity end call $reason")
        // The hang-up uses a fresh id with no registered callback, so its reply would only be
        // logged.
        if (sendHangup) client?.closeRoomConnection(true, nextCallId++) else client?.closeSocket()
        // Clears the shared socket reference held by the static client.
        GalrinexClientImpl.webSocketClient?.webSocket = null
        // Runs before the result is built, so timers, notifications and peer connections stop
        // first.
        release()
        // callDuration counts only connected seconds; messagesSent counts chat messages sent.
        val data = Intent()
            .putExtra(Galrinex.GRV_RES_CALL_CODE, callCode)
            .putExtra(Galrinex.GRV_RES_CALL_DURATION, callDuration)
            .putExtra(Galrinex.GRV_RES_MESSAGES_SENT, messagesSent)
            .putExtra(Galrinex.GRV_RES_CALL_END_REASON, endReason)
        leftMessageTo?.let { data.putExtra(Galrinex.GRV_RES_LEFT_MESSAGE_TO, it) }
        setResult(Activity.RESULT_OK, data)
        // Tells the app whether the call screen was in front when the call ended.
        eventsListener?.callEnd(data, isActivityInForeground)
        finish()
    }

    private var released = false

    private fun release() {
        // Idempotent, because both endCall and onDestroy call it.
        if (released) return
        released = true
        iceConnected = false
        isCallEstablished = false
        // Drops every pending post on this handler: hide timer, reconnect retry, hang-up timeout
        // and end sound.
        handler.removeCallbacksAndMessages(null)
        durationSubscription?.unsubscribe()
        pingSubscription?.unsubscribe()
        // Replies arriving after this find no callback and are logged.
        pendingCallbacks.clear()
        proximityLock?.release()
        proximityLock = null
        mediaPlayer?.release()
        mediaPlayer = null
        Internals.callActions = null
        closeOngoingCallNotification()
        // The peer controller is marked as closing before the renderers and connections are
        // released.
        peerController.setPeerConnectionClosing()
        // Renderers are released only while the fragment is attached.
        if (callFragment.isAdded) callFragment.releaseRenderers(true)
        // Closes the peer connections; the lambda only logs once they are closed.
        peerController.release(false) { logCs("CallActivity peer connections closed") }
        repository.notifyIceConnected(false)
    }

    override fun onDestroy() {
        release()
        // Destroyed without endCall (for example by the system): the socket closes with no hang-up
        // and no result set.
        if (!ending) {
            ending = true
            client?.closeSocket()
        }
        // Ends every bind() stream: pings, call duration and any others.
        destroyed.onNext(Unit)
        try {
            // Tolerates a receiver that is not registered instead of crashing.
            unregisterReceiver(disconnectReceiver)
        } catch (e: IllegalArgumentException) {
            // never registered
        }
        rootEglBase?.release()
        // Cleared last so that NotificationReceiver stops relaunching this screen.
        isActivityRunning = false
        isActivityInForeground = false
        super.onDestroy()
    }
}
