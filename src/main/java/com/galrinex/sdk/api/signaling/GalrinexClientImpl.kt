/*
 * Routes WebRTC call signaling over a WebSocket. It turns outgoing commands into JSON and decodes
 * incoming server messages into RoomSignalingEvents callbacks. The instance is kept as a singleton
 * in the companion object, together with the current events listener and the one WebSocketClient.
 * Connection-opening calls (join, login, auth, reconnect) first store their parameters on that
 * WebSocketClient and then open a socket for a given action. Most other sends build their JSON
 * inside an Observable and hand it to the client's jsonObserver. Incoming text comes back through
 * onMessage, which this class receives as the WebSocketClient's OnMessageCallback.
 */
package com.galrinex.sdk.api.signaling

import android.content.Context
import com.google.gson.Gson
import com.galrinex.sdk.extensions.logCs
import com.galrinex.sdk.extensions.logError
import com.galrinex.sdk.interfaces.GalrinexClient
import com.galrinex.sdk.interfaces.OnMessageCallback
import com.galrinex.sdk.interfaces.RoomSignalingEvents
import com.galrinex.sdk.model.SENDER
import com.galrinex.sdk.model.connection.CallConnectionParameters
import com.galrinex.sdk.model.connection.LoginParameters
import com.galrinex.sdk.model.connection.ReconnectParameters
import com.galrinex.sdk.model.connection.SignalingParameters
import com.galrinex.sdk.model.request.IceCandidate
import com.galrinex.sdk.model.request.SIG_HANGUP
import com.galrinex.sdk.model.response.WebSocketMessage
import com.galrinex.sdk.model.serverUrl
import okhttp3.WebSocket
import org.webrtc.SessionDescription
import rx.Observable
import rx.Observer

class GalrinexClientImpl private constructor(roomSignalingEvents: RoomSignalingEvents,
                                           context: Context) : GalrinexClient, OnMessageCallback {
    private val gson = Gson()

    /**
     * Values of the incoming message "type" field; onMessage switches on these strings, so each
     * must match the server's spelling exactly.
     */
    private val CALLER_JOINED = "caller_joined"
    private val CALLEE_FOUND = "callee_found"
    private val NEW_DESCRIPTION = "new_description"
    private val NEW_ICE_CANDIDATE = "new_ice_candidate"

    private val RESTART = "restart"
    private val RESTART_READY = "restart_ready"
    private val MESSAGE = "message"
    private val BUSY = "busy"
    private val END = "end"
    private val UNREACHABLE = "unreachable"
    private val NONEXIST = "nonexistent"
    private val RING = "ring"
    private val RINGING = "ringing"
    private val VIDEO_FITTING_MODE = "set_video_fitting_mode"

    private val PONG = "pong"
    private val DESTROY = "destroy"
    private val ERROR = "error"
    private val CALLER_LEFT = "caller_left"
    private val RECORDING_INFO = "recording_info"
    private val CALLBACK = "callback"
    private val IDLE = "idle"
    private val ROOM_LOCKED = "room_locked"
    private val ROOM_UNLOCKED = "room_unlocked"
    private val SET_MUTE_STATE = "set_mute_state"
    private val RECORDING_SPACE_STATE = "recording_space_state"
    private val OUTDATED_PROTOCOL_VERSION = "outdated_protocol_version"
    private val UNSUPPORTED_PROTOCOL_VERSION = "unsupported_protocol_version"
    private val CALL_TIMEOUT = "call_timeout"
    private val BROKEN_CONNECTION = "broken_connection"
    private val RECONNECTED = "reconnected"
    private val MEDIA = "media"
    private val STOPPED_TALKING = "stopped_talking"

    /**
     * State shared by every caller: the single instance, the listener that onMessage dispatches
     * to, and the socket wrapper that all sends go through.
     */
    companion object {
        private var client: GalrinexClientImpl? = null
        internal var signalingEvents: RoomSignalingEvents? = null
        internal var webSocketClient: WebSocketClient? = null
        /**
         * Close code passed to the socket wrapper; 1000 is the WebSocket normal-closure status.
         */
        internal var CLOSE_SOCKET = 1000

        /**
         * Builds the instance only on first use, or again after sendSocketLogout clears it. Every
         * call still replaces the events listener and pushes it into the existing WebSocketClient,
         * so the latest caller receives the callbacks.
         */
        fun persistentClient(roomSignalingEvents: RoomSignalingEvents, context: Context) : GalrinexClientImpl {
            if (client == null) {
                client = GalrinexClientImpl(roomSignalingEvents, context)
            }
            signalingEvents = roomSignalingEvents
            webSocketClient?.setSignalingEvents(signalingEvents!!)

            return client as GalrinexClientImpl
        }
    }

    /**
     * Each new instance also creates a fresh WebSocketClient with this object as its message
     * callback, replacing any earlier one in the companion.
     */
    init {
        signalingEvents = roomSignalingEvents
        webSocketClient = WebSocketClient(signalingEvents!!, this, gson, context)
    }

    fun setSignalingEvents(roomSignalingEvents: RoomSignalingEvents) {
        signalingEvents = roomSignalingEvents
    }

    fun getWebSocket() : WebSocket? {
        return webSocketClient?.webSocket
    }

    /**
     * Connection parameters must be stored before the socket is opened, because the open step is
     * told only which action to perform.
     */
    override fun joinRoom(connectionParameters: CallConnectionParameters, callId: Int) {
        webSocketClient?.setCallConnectionParameters(connectionParameters, callId)
        webSocketClient?.createOkHttpClient(serverUrl(), WebSocketClient.ACTION_JOIN)
    }

    override fun sendChatMessage(message: String) {
        logCs("GalrinexClientImpl sending chat message")
        val observable = Observable.just(message).map { message -> WebSocketJsonParser.chatMessageToJson(message, gson) }
        observable.subscribe(webSocketClient?.jsonObserver)
    }

    override fun sendLocalIceCandidate(candidate: IceCandidate, channel: String) {
        val observable = Observable.just(candidate)
                .map { iceCandidate -> WebSocketJsonParser.localCandidateToJson(iceCandidate, gson, channel) }
                .onBackpressureBuffer(5)
        observable.subscribe(webSocketClient?.jsonObserver)
    }

    /**
     * Same two-step pattern as joinRoom: store the login parameters, then open the socket with the
     * login action.
     */
    override fun sendSocketLogin(loginParameters: LoginParameters) {
        logCs("GalrinexClientImpl send socket login")
        webSocketClient?.setLoginParameters(loginParameters)
        webSocketClient?.createOkHttpClient(serverUrl(), WebSocketClient.ACTION_LOGIN)
    }

    /**
     * Clearing the singleton makes the next persistentClient call build a new instance and a new
     * WebSocketClient.
     */
    override fun sendSocketLogout(url: String) {
        webSocketClient?.logUserOut()
        client = null
    }

    override fun sendRestartReady(channel: String) {
        logCs("GalrinexClientImpl send restart ready")
        // The Gson instance is the emitted item only so that map can pass it to the parser; the
        // channel picks which peer connection the restart targets.
        val observable = Observable.just(gson).map { WebSocketJsonParser.restartReadyJson(it, channel) }
        observable.subscribe(webSocketClient?.jsonObserver)
    }

    override fun sendRestart(channel: String) {
        logCs("GalrinexClientImpl send restart")
        val observable = Observable.just(gson).map { WebSocketJsonParser.restartJson(it, channel) }
        observable.subscribe(webSocketClient?.jsonObserver)
    }

    override fun sendSocketPing() {
        // Pings are skipped while no socket is open.
        if (getWebSocket() != null) {
            webSocketClient?.actionPing()
        }
    }

    /**
     * closeSocket and disconnectFromRoom behave the same: both close with the normal-closure code
     * and send no hangup first.
     */
    override fun closeSocket() {
        closeSocketChannel();
    }

    override fun disconnectFromRoom() {
        closeSocketChannel()
    }

    /**
     * Unlike sendHangup, this path can also close the socket once the hangup has been sent.
     */
    override fun closeRoomConnection(closeSocket: Boolean, callId: Int) {
        hangupCall(closeSocket, callId)
    }

    /**
     * A message without a channel is assigned SENDER before logging and dispatch. For example,
     * {"type":"busy"} reaches onLineBusy with channel SENDER.
     */
    override fun onMessage(message: String) {
        val socketMessage = gson.fromJson(message, WebSocketMessage::class.java)
        val channel = socketMessage.channel ?: SENDER
        socketMessage.channel = channel
        logCs("GalrinexClientImpl received signal ${socketMessage.type}, channel $channel, id ${socketMessage.id}")

        when (socketMessage.type) {
            CALLER_JOINED -> {
                // For join events the channel is replaced by the message id when present, so the
                // peer is addressed by its id rather than by the channel field.
                socketMessage.channel = if (socketMessage.id != null) socketMessage.id else SENDER
                val separate = socketMessage.separated
                // The initiator flag comes from the optional "separated" field and defaults to
                // false when absent; the last argument marks this as a caller-joined event.
                signalingEvents!!.onConnectedToRoom(getRoomParameters(socketMessage, separate ?: false, true))
            }
            CALLEE_FOUND -> {
                socketMessage.channel = if (socketMessage.id != null) socketMessage.id else SENDER
                // Finding a callee always makes this side the initiator.
                signalingEvents!!.onConnectedToRoom(getRoomParameters(socketMessage, true, false))
            }
            NEW_DESCRIPTION -> signalingEvents!!.onRemoteDescription(socketMessage)
            NEW_ICE_CANDIDATE -> signalingEvents!!.onRemoteIceCandidate(socketMessage, channel)
            // Both restart types go to onRestart. A "restart" request is handled as non-initiator
            // with the flag true, and "restart_ready" as initiator with the flag false.
            RESTART -> signalingEvents!!.onRestart(getRoomParameters(socketMessage, false, false), true)
            RESTART_READY -> signalingEvents!!.onRestart(getRoomParameters(socketMessage, true, false), false)
            MESSAGE -> signalingEvents!!.onReceivedChatMessage(socketMessage)
            BUSY -> signalingEvents!!.onLineBusy(socketMessage)
            END -> signalingEvents!!.onChannelClose(socketMessage)
            UNREACHABLE -> signalingEvents!!.onReservedCodeUnreachable(socketMessage)
            NONEXIST -> signalingEvents!!.onReservedCodeNonExist()
            RING -> signalingEvents!!.onIncomingRing(socketMessage)
            RINGING -> signalingEvents!!.onIncomingRinging()
            VIDEO_FITTING_MODE -> signalingEvents!!.updateVideoFitting(socketMessage)
            PONG -> signalingEvents!!.onPongReceived()
            DESTROY -> signalingEvents!!.onDestroy(channel)
            CALLBACK -> signalingEvents!!.onCallback(socketMessage)
            RECORDING_INFO -> signalingEvents!!.onRecordingInfo(socketMessage.recordingIds)
            RECORDING_SPACE_STATE -> signalingEvents!!.onRecordingSpaceState(socketMessage.state)
            // error, idle and stopped_talking are accepted but produce no callback.
            ERROR -> {}
            // A missing id is reported to the listener as an empty string.
            CALLER_LEFT -> signalingEvents!!.onCallerLeft(if (socketMessage.id != null) socketMessage.id!! else "")
            IDLE -> {}
            SET_MUTE_STATE -> signalingEvents!!.onMuteStateChanged(socketMessage)
            OUTDATED_PROTOCOL_VERSION -> signalingEvents!!.onOutdatedVersion()
            UNSUPPORTED_PROTOCOL_VERSION -> signalingEvents!!.onUnsupportedVersion()
            CALL_TIMEOUT -> signalingEvents!!.onCallTimeout(socketMessage)
            ROOM_LOCKED -> signalingEvents!!.onRoomLockChanged(true)
            ROOM_UNLOCKED -> signalingEvents!!.onRoomLockChanged(false)
            // These two types assert the id is non-null, unlike caller_left, which falls back to
            // an empty string.
            BROKEN_CONNECTION -> signalingEvents!!.onBrokenConnection(socketMessage.id!!)
            RECONNECTED -> signalingEvents!!.onReconnected(socketMessage.id!!)
            MEDIA -> signalingEvents!!.onMedia(socketMessage)
            STOPPED_TALKING -> {}
            else -> logCs(RuntimeException("GalrinexClientImpl Received wrong signal message type: ${socketMessage.type} $message"))
        }
    }

    /**
     * Adds the current server URL to the message when building SignalingParameters; isCallerJoined
     * only passes through to the parser.
     */
    private fun getRoomParameters(signalMessage: WebSocketMessage, isInitiator: Boolean, isCallerJoined: Boolean): SignalingParameters {
        return WebSocketJsonParser.parseRoomParameters(signalMessage, isInitiator, serverUrl(), isCallerJoined)
    }

    /**
     * Routes the close through an Observable so that an exception thrown by the socket wrapper
     * reaches onError and is logged instead of propagating.
     */
    private fun closeSocketChannel() {
        logCs("GalrinexClientImpl close socket channel")
        Observable.just(CLOSE_SOCKET).subscribe(object : Observer<Int> {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
                logCs(e)
            }

            override fun onNext(code: Int) {
                webSocketClient?.closeSocketChannel(code)
            }
        })
    }

    private fun hangupCall(closeSocket: Boolean, callId: Int) {
        logCs("GalrinexClientImpl hangup call. Close socket? $closeSocket")
        // The emitted SIG_HANGUP value is ignored; the JSON depends only on the call id.
        val observable = Observable.just(SIG_HANGUP).map { command -> WebSocketJsonParser.hangupJson(gson, callId) }
        observable.subscribe(object : Observer<String> {
            // onCompleted runs after onNext, so the hangup JSON is handed to the socket before the
            // socket is closed.
            override fun onCompleted() {
                if (closeSocket) {
                    webSocketClient?.closeSocketChannel(CLOSE_SOCKET)
                }
            }

            override fun onError(e: Throwable) {
                logError("GalrinexClientImpl hangupCall $e")
                logCs(e)
                // Errors while building or sending the hangup are also reported to the listener as
                // a channel error.
                signalingEvents!!.onChannelError(e)
            }

            override fun onNext(json: String) {
                webSocketClient?.sendJson(json)
            }

        })
    }

    override fun sendSdp(sdp: SessionDescription, channel: String) {
        logCs("GalrinexClientImpl send sdp. Channel $channel")
        // The channel tells the server which peer the offer or answer belongs to, matching the
        // channel values set in onMessage.
        val observable = Observable.just(sdp).map { sessionDescription -> WebSocketJsonParser.sdpToJson(sessionDescription, gson, channel) }
        observable.subscribe(webSocketClient?.jsonObserver)
    }

    override fun sendVideoFittingMode() {
        logCs("GalrinexClientImpl send video fitting mode")
        // Observable.just(null) only triggers the map once; the JSON depends solely on the
        // captured arguments. The sends below use the same pattern.
        val observable = Observable.just(null).map { WebSocketJsonParser.videoFittingModeJson(gson) }
        observable.subscribe(webSocketClient?.jsonObserver)
    }

    override fun sendSetMuteState(muted: Boolean) {
        val observable = Observable.just(null).map { WebSocketJsonParser.setMuteStateJson(gson, muted)}
        observable.subscribe(webSocketClient?.jsonObserver)
    }

    override fun sendStartRecording(callId: Int, recordingLayout: String) {
        val observable = Observable.just(null).map { WebSocketJsonParser.startRecordingJson(gson, callId, recordingLayout)}
        observable.subscribe(webSocketClient?.jsonObserver)
    }

    override fun sendStopRecording(callId: Int) {
        val observable = Observable.just(null).map { WebSocketJsonParser.stopRecordingJson(gson, callId)}
        observable.subscribe(webSocketClient?.jsonObserver)
    }

    override fun sendReportCall(reportCallToken: String) {
        val observable = Observable.just(null).map { WebSocketJsonParser.reportCallJson(gson, reportCallToken)}
        observable.subscribe(webSocketClient?.jsonObserver)
    }

    override fun sendLockRoom() {
        val observable = Observable.just(null).map { WebSocketJsonParser.lockRoomJson(gson)}
        observable.subscribe(webSocketClient?.jsonObserver)
    }

    override fun sendUnlockRoom() {
        val observable = Observable.just(null).map { WebSocketJsonParser.unlockRoomJson(gson)}
        observable.subscribe(webSocketClient?.jsonObserver)
    }

    override fun sendGetStatus(callId: Int) {
        val observable = Observable.just(null).map { WebSocketJsonParser.getStatusJson(gson, callId) }
        observable.subscribe(webSocketClient?.jsonObserver)
    }

    /**
     * Opens a socket for the auth action; the signed credentials are sent afterwards through
     * sendApiAuth.
     */
    override fun sendApiAuthRequest(callId: Int) {
        webSocketClient?.setApiAuthRequestParameters(callId)
        webSocketClient?.createOkHttpClient(serverUrl(), WebSocketClient.ACTION_AUTH)
    }

    override fun sendApiAuth(clientId: String, signature: String, callId: Int) {
        val observable = Observable.just(null).map { WebSocketJsonParser.apiAuthJson(gson, clientId, signature, callId) }
        observable.subscribe(webSocketClient?.jsonObserver)
    }

    /**
     * Reconnect opens a new socket with the stored reconnect parameters rather than sending over
     * the current one.
     */
    override fun sendSocketReconnect(reconnectParameters: ReconnectParameters) {
        webSocketClient?.setReconnectParameters(reconnectParameters)
        webSocketClient?.createOkHttpClient(serverUrl(), WebSocketClient.ACTION_RECONNECT)
    }

    /**
     * Sends the same hangup JSON as hangupCall but never closes the socket.
     */
    override fun sendHangup(callId: Int) {
        val observable = Observable.just(null).map { WebSocketJsonParser.hangupJson(gson, callId)}
        observable.subscribe(webSocketClient?.jsonObserver)
    }

    /**
     * The state is forwarded first; losing ICE connectivity then also closes the signaling socket
     * with the normal-closure code.
     */
    override fun notifyIceConnectionChange(isConnected: Boolean) {
        webSocketClient?.notifyIceConnectionChange(isConnected)
        if (!isConnected) {
            webSocketClient?.closeSocketChannel(CLOSE_SOCKET)
        }
    }
}
