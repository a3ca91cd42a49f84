/*
 * Wraps an OkHttp WebSocket for signaling: createOkHttpClient records an action code, then either
 * opens a new socket or, if one is already stored, runs the action at once; onOpen stores the
 * socket and then runs the action. Each action builds a JSON string with WebSocketJsonParser
 * inside an rx Observable and passes it to sendJson, which writes it to the socket or queues it
 * while ICE is reported disconnected. Incoming text goes straight to onMessageCallback, and open,
 * failure and close are reported through signalingEvents. The set*Parameters methods have to run
 * before the matching action, or the !! inside the map throws and the error reaches
 * onChannelError.
 */
package com.galrinex.sdk.api.signaling

import android.content.Context
import com.google.gson.Gson
import com.galrinex.sdk.extensions.logCs
import com.galrinex.sdk.extensions.logError
import com.galrinex.sdk.helpers.MySharedPrefs
import com.galrinex.sdk.interfaces.OnMessageCallback
import com.galrinex.sdk.interfaces.RoomSignalingEvents
import com.galrinex.sdk.model.connection.CallConnectionParameters
import com.galrinex.sdk.model.connection.LoginParameters
import com.galrinex.sdk.model.connection.ReconnectParameters
import com.galrinex.sdk.model.originUrl
import com.galrinex.sdk.ui.CallActivity
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import rx.Observable
import rx.Observer

/**
 * Class responsible for communication with the server
 * on a signaling level.
 * Simply sends messages, does not receive them (all received messages are being
 * passed into the OnMessageCallback).
 */
class WebSocketClient(
        private var signalingEvents: RoomSignalingEvents?,
        val onMessageCallback: OnMessageCallback,
        private val gson: Gson,
        val context: Context) : WebSocketListener() {

    /**
     * handleSocketAction compares socketAction against these codes; any other value is only logged
     * as unknown.
     */
    companion object {
        val ACTION_JOIN = 0
        val ACTION_LOGIN = 1
        val ACTION_AUTH = 2
        val ACTION_RECONNECT = 3
    }

    /**
     * The socket currently in use, or null when there is none; the callbacks compare against it so
     * events from replaced sockets are ignored.
     */
    var webSocket: WebSocket? = null
    override fun onMessage(webSocket: WebSocket?, text: String) {
        onMessageCallback.onMessage(text)
    }

    fun setSignalingEvents(roomSignalingEvents: RoomSignalingEvents) {
        signalingEvents = roomSignalingEvents
    }

    override fun onOpen(ws: WebSocket, response: Response) {

        // A second socket opening while one is stored closes the older one and replaces it; this
        // case is logged as unexpected.
        if (webSocket != null) {
            webSocket!!.close(GalrinexClientImpl.CLOSE_SOCKET, "Closing channel")
            logCs(RuntimeException("WebSocketClient closing socket before open"))
        }

        webSocket = ws

        signalingEvents?.onSocketOpen()

        // The action runs only after the socket is stored, so its JSON is written to the live
        // socket.
        handleSocketAction()
    }

    override fun onFailure(ws: WebSocket, t: Throwable, response: Response?) {
        // Reacts when the failing socket is the stored one or when none is stored yet, as for a
        // failure before open; failures of replaced sockets are ignored.
        if (webSocket == null || webSocket == ws) {
            logError("WebSocketClient onFailure " + t)
            signalingEvents?.onChannelError(t)
            webSocket = null
        }
    }

    override fun onClosed(ws: WebSocket?, code: Int, reason: String?) {
        // Only the stored socket's close raises onChannelClose; a socket already cleared by
        // notifyIceConnectionChange closes silently.
        if (ws == webSocket) {
            signalingEvents?.onChannelClose()
            webSocket = null
        }
    }


    /**
     * Set by createOkHttpClient and read by handleSocketAction, either right away or later in
     * onOpen.
     */
    private var socketAction: Int = 0

    fun createOkHttpClient(url: String, socketAction: Int) {
        this.socketAction = socketAction

        logCs("WebSocketClient createOkHttpClient action $socketAction, url $url, origin " + originUrl())

        // With a socket already stored, the url is ignored and the action is sent on the existing
        // connection.
        if (webSocket != null) {
            handleSocketAction()
        } else {

            // OkHttp Client configuration
            val okHttpClient = OkHttpClient().newBuilder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build()

            val requestBuilder = Request.Builder()
                    .url(url)
                    .addHeader("origin", originUrl())

            // addHeader appends rather than replaces, so if both flags are true the request
            // carries two User-Agent headers.
            if (CallActivity.isGalrinexApp) {
                requestBuilder.addHeader("User-Agent", "AndroidGalrinex/" + CallActivity.appVersion)
            }

            if (CallActivity.isShuffleApp) {
                requestBuilder.addHeader("User-Agent", "AndroidShuffle/" + CallActivity.appVersion)
            }
            val request = requestBuilder.build()

            // Client creation and shutdown of its executor once pending work is done
            okHttpClient.newWebSocket(request, this)
            okHttpClient.dispatcher().executorService().shutdown()
        }
    }

    private fun handleSocketAction() {
        if (socketAction == ACTION_JOIN) {

            actionJoin()

        } else if (socketAction == ACTION_LOGIN) {

            actionLogin()

        } else if (socketAction == ACTION_AUTH) {

            actionAuth()

        } else if (socketAction == ACTION_RECONNECT) {

            actionReconnect()

        } else {
            logError("Unknown socket action $socketAction")
        }
    }

    /**
     * Starts true, so messages go out directly until notifyIceConnectionChange(false) is called.
     */
    private var isIceConnected = true
    private val jsonQueue = ArrayList<String>()

    /**
     * forceSend skips the queue; the reconnect action uses it. When webSocket is null the message
     * is dropped without error, and an exception clears webSocket so the next createOkHttpClient
     * opens a new socket.
     */
    fun sendJson(json: String, forceSend: Boolean = false) {
        if (!isIceConnected && !forceSend) {
            jsonQueue.add(json)
        } else {
            try {
                logCs("Sending json")
                webSocket?.send(json)
            } catch (e: Exception) {
                webSocket = null
                logError("SendJson failed " + e)
                logCs(e)
            }
        }
    }


    private var joinCallId: Int = 0
    private var callConnectionParameters: CallConnectionParameters? = null

    private fun actionJoin() {
        //video codecs priority
        val videocodecs = HashMap<String, Int>()
        videocodecs.put("VP8", 1)
        // VP8 always gets 1; H264 gets 1 only when the stored preference equals 1, otherwise 0.
        videocodecs.put("H264", if (MySharedPrefs(context).getH264Support() == 1) 1 else 0)

        logCs("Sending socket action Join. Direct code? " + callConnectionParameters?.isDirectCode())
        // With no scheduler set, the rx chain runs synchronously, so the JSON is built and sent on
        // the calling thread.
        Observable.just(callConnectionParameters)
                .map { parameters -> WebSocketJsonParser.joinJson(gson, parameters!!, joinCallId, videocodecs) }
                .subscribe(jsonObserver)
    }

    private var loginParameters: LoginParameters? = null
    private fun actionLogin() {
        logCs("Sending socket action Login")
        Observable.just(loginParameters)
                .map { parameters -> WebSocketJsonParser.loginJson(parameters!!.gcmToken, parameters.authToken, gson) }
                .subscribe(object : Observer<String> {

                    // Completion comes after onNext has sent the login JSON, so the ping always
                    // follows the login message.
                    override fun onCompleted() {
                        actionPing()
                    }

                    override fun onError(e: Throwable) {
                        logError("WebSocketClient login onError " + e)
                        logCs(e)
                        signalingEvents?.onChannelError(e)
                    }

                    override fun onNext(json: String) {
                        sendJson(json)
                    }
                })
    }

    private var authCallId = 0
    private fun actionAuth() {
        // The emitted null is ignored; the map builds the auth request from authCallId, which
        // defaults to 0 if the setter was never called.
        Observable.just(null)
                .map { WebSocketJsonParser.apiAuthRequestJson(gson, authCallId) }
                .subscribe(jsonObserver)
    }

    private var reconnectParameters: ReconnectParameters? = null
    private fun actionReconnect() {
        logCs("Sending socket action Reconnect")
        Observable.just(reconnectParameters)
                .map { WebSocketJsonParser.reconnectJson(gson, reconnectParameters!!.id, reconnectParameters!!.callId) }
                .subscribe(object : Observer<String> {

                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        logCs(e)
                        signalingEvents?.onChannelError(e)
                    }

                    override fun onNext(json: String) {
                        // Sent even while isIceConnected is false, when other messages are being
                        // queued instead.
                        sendJson(json, forceSend = true)
                    }
                })
    }

    fun actionPing() {
        Observable.just(null)
                .map { WebSocketJsonParser.pingJson(gson) }
                .subscribe(jsonObserver)
    }


    /**
     * Shared by join, auth, ping and logout; an exception while building the JSON reaches onError
     * and is reported as a channel error.
     */
    var jsonObserver: Observer<String> = object : Observer<String> {
        override fun onCompleted() {}

        override fun onError(e: Throwable) {
            logError("WebSocketClient jsonObserver error " + e)
            logCs(e)
            signalingEvents?.onChannelError(e)
        }

        override fun onNext(json: String) {
            sendJson(json)
        }
    }


    fun logUserOut() {
        logCs("Sending socket action Logout")
        Observable.just(null)
                .map { WebSocketJsonParser.logoutJson(gson) }
                .subscribe(jsonObserver)
    }

    /**
     * Only IOException and IllegalStateException are caught, and only they clear webSocket here;
     * after a normal close the reference stays until onClosed.
     */
    fun closeSocketChannel(closeCode: Int) {
        try {
            webSocket?.close(closeCode, "Closing channel")
        } catch (e: IOException) {
            webSocket = null
            logError("closeSocketChannel " + e)
            logCs(e)
        } catch (e: IllegalStateException) {
            webSocket = null
            logError("closeSocketChannel " + e)
            logCs(e)
        }
    }


    fun setCallConnectionParameters(parameters: CallConnectionParameters, callId: Int) {
        this.callConnectionParameters = parameters
        joinCallId = callId
    }

    fun setLoginParameters(parameters: LoginParameters) {
        this.loginParameters = parameters
    }

    fun setApiAuthRequestParameters(callId: Int) {
        authCallId = callId
    }

    fun setReconnectParameters(parameters: ReconnectParameters) {
        this.reconnectParameters = parameters
    }

    /**
     * On true, the flag is set before the loop, so each queued message passes straight through
     * sendJson and none is queued again; the list is cleared afterwards. On false, queued messages
     * are dropped, the socket is closed and its reference cleared.
     */
    fun notifyIceConnectionChange(isConnected: Boolean) {
        this.isIceConnected = isConnected
        if (isConnected) {
            //send all messages that were put to queue
            for (s in jsonQueue) {
                sendJson(s)
            }
            jsonQueue.clear()
        } else {
            //we reconnecting, queue is not needed
            jsonQueue.clear()
            closeSocketChannel(GalrinexClientImpl.CLOSE_SOCKET)
            // With the reference cleared, the later onClosed for this socket no longer matches,
            // and the next createOkHttpClient builds a fresh connection.
            webSocket = null
        }
    }

}
