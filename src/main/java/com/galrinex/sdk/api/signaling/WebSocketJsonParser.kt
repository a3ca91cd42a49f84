package com.galrinex.sdk.api.signaling

import com.google.gson.Gson
import com.galrinex.sdk.model.connection.CallConnectionParameters
import com.galrinex.sdk.model.connection.SignalingParameters
import com.galrinex.sdk.model.request.ApiAuthMessage
import com.galrinex.sdk.model.request.ApiAuthRequestMessage
import com.galrinex.sdk.model.request.ChatMessageRequest
import com.galrinex.sdk.model.request.GetStatusMessage
import com.galrinex.sdk.model.request.HangupRequestMessage
import com.galrinex.sdk.model.request.IceCandidateRequest
import com.galrinex.sdk.model.request.IceCandidateWrapper
import com.galrinex.sdk.model.request.JoinCodeRequestMessage
import com.galrinex.sdk.model.request.JoinRoomRequestMessage
import com.galrinex.sdk.model.request.JoinShuffleRequestMessage
import com.galrinex.sdk.model.request.LockRoomMessage
import com.galrinex.sdk.model.request.LoginRequestMessage
import com.galrinex.sdk.model.request.LogoutRequestMessage
import com.galrinex.sdk.model.request.NewDescriptionRequest
import com.galrinex.sdk.model.request.PingRequestMessage
import com.galrinex.sdk.model.request.ReconnectMessage
import com.galrinex.sdk.model.request.ReportCallMessage
import com.galrinex.sdk.model.request.RestartReadyRequestMessage
import com.galrinex.sdk.model.request.RestartRequestMessage
import com.galrinex.sdk.model.request.SessionDescriptionRequest
import com.galrinex.sdk.model.request.SIG_JOIN
import com.galrinex.sdk.model.request.SIG_MESSAGE
import com.galrinex.sdk.model.request.SIG_NEW_DESCRIPTION
import com.galrinex.sdk.model.request.SIG_NEW_ICE_CANDIDATE
import com.galrinex.sdk.model.request.SIG_RESTART
import com.galrinex.sdk.model.request.SIG_RESTART_READY
import com.galrinex.sdk.model.request.StartRecordingMessage
import com.galrinex.sdk.model.request.StopRecordingMessage
import com.galrinex.sdk.model.request.ToggleMutedMessage
import com.galrinex.sdk.model.request.UnlockRoomMessage
import com.galrinex.sdk.model.request.VideoFittingModeRequest
import com.galrinex.sdk.model.response.WebSocketMessage

import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

/**
 * Utility methods that parse API messages and format request messages to be sent to the server.
 */
object WebSocketJsonParser {

    /**
     * Parses room parameters received from the server.
     */
    fun parseRoomParameters(signalMessage: WebSocketMessage, isInitiator: Boolean,
                            url: String, isCallerJoined: Boolean): SignalingParameters {
        val iceServers = signalMessage.ice_servers.map {
            // A missing username or credential becomes an empty string, so servers listed without
            // credentials still produce an IceServer.
            PeerConnection.IceServer(it.url, it.username ?: "", it.credential ?: "")
        }
        // Optional fields get defaults when absent: separated and pro become false, and
        // protocolVersion becomes "1.0". partyOrder is passed on as received.
        val separated = signalMessage.separated ?: false
        // The channel is required. A message without one throws here, so no SignalingParameters is
        // built.
        val channel = signalMessage.channel!!
        val pro = signalMessage.pro ?: false
        val protocolVersion = signalMessage.protocolVersion ?: "1.0"
        val partyOrder = signalMessage.partyOrder
        // The arguments are positional, so their order must match the SignalingParameters
        // constructor. Three of them come from the caller, not the message: isInitiator, url and
        // isCallerJoined.
        return SignalingParameters(
                isInitiator,
                url,
                iceServers,
                separated,
                channel,
                pro,
                protocolVersion,
                partyOrder,
                isCallerJoined
        )
    }

    /**
     * Parses info about other [SessionDescription] received from the server.
     */
    fun parseSessionDescription(signalMessage: WebSocketMessage): SessionDescription {
        // The SDP type must not be null, or `!!` throws. Its uppercased text must match a
        // SessionDescription.Type constant, or valueOf throws IllegalArgumentException. For
        // example, "offer" becomes OFFER.
        val type = SessionDescription.Type.valueOf(signalMessage.sdp.type!!.toUpperCase())
        return SessionDescription(type, signalMessage.sdp.sdp)
    }

    /**
     * Parses info about remote [IceCandidate] received from the server.
     */
    fun parseRemoteIceCandidateWrapper(signalMessage: WebSocketMessage): IceCandidateWrapper {
        // A missing sdpMLineIndex becomes 0, the first media line. The completed flag travels
        // beside the candidate in the wrapper rather than inside the WebRTC IceCandidate.
        return IceCandidateWrapper(
                IceCandidate(
                        signalMessage.candidate.sdpMid,
                        signalMessage.candidate.sdpMLineIndex ?: 0,
                        signalMessage.candidate.candidate
                ),
                signalMessage.candidate.completed
        )
    }

    /**
     * Formats [SessionDescription] request message to be sent to the server.
     */
    fun sdpToJson(sdp: SessionDescription, gson: Gson, channel: String): String {
        // canonicalForm gives the lowercase type name, such as OFFER to "offer". This is the form
        // parseSessionDescription uppercases back.
        return gson.toJson(
                NewDescriptionRequest(
                        SIG_NEW_DESCRIPTION,
                        SessionDescriptionRequest(
                                sdp.type.canonicalForm(),
                                sdp.description
                        ),
                        channel
                )
        )
    }

    /**
     * Formats join room request message to be sent to the server.
     */
    fun joinJson(gson: Gson, parameters: CallConnectionParameters, callId: Int,
                 videoCodecs: HashMap<String, Int>): String {
        // This is evaluated before the branch below, so a null channelIdentifier throws even for a
        // shuffle join, which never sends it. The code and room requests both send the identifier
        // lowercased.
        val identifier = parameters.channelIdentifier!!.toLowerCase()
        val gcmToken = parameters.gcmToken
        val shuffleUid = parameters.shuffleUid
        // The first match wins. A non-empty shuffleUid beats isDirectCode, and a shuffle request
        // carries only the uid and callId, with no token or codecs. Only the code request sends
        // the referrer.
        return gson.toJson(when {
            shuffleUid.isNotEmpty() -> JoinShuffleRequestMessage(SIG_JOIN, shuffleUid, callId)
            // Unlike the other two requests, this one is built without SIG_JOIN.
            parameters.isDirectCode() -> JoinCodeRequestMessage(gcmToken, identifier, parameters.referrer, callId, videoCodecs)
            else -> JoinRoomRequestMessage(SIG_JOIN, identifier, gcmToken, callId, videoCodecs)
        })
    }

    /**
     * Formats login request message to be sent to the server.
     */
    fun loginJson(gcmToken: String, authToken: String, gson: Gson): String {
        return gson.toJson(LoginRequestMessage(gcmToken, authToken))
    }

    /**
     * Formats logout request message to be sent to the server.
     */
    fun logoutJson(gson: Gson): String {
        return gson.toJson(LogoutRequestMessage())
    }

    /**
     * Formats hang up request message to be sent to the server.
     */
    fun hangupJson(gson: Gson, callId: Int): String {
        return gson.toJson(HangupRequestMessage(callId))
    }

    /**
     * Formats ping message to be sent to the server.
     */
    fun pingJson(gson: Gson): String {
        return gson.toJson(PingRequestMessage())
    }

    /**
     * Formats video fitting mode message to be sent to the server.
     */
    fun videoFittingModeJson(gson: Gson): String {
        return gson.toJson(VideoFittingModeRequest())
    }

    /**
     * Formats restart ready message to be sent to the server.
     */
    fun restartReadyJson(gson: Gson, channel: String): String {
        return gson.toJson(RestartReadyRequestMessage(SIG_RESTART_READY, channel))
    }

    /**
     * Formats restart message to be sent to the server.
     */
    fun restartJson(gson: Gson, channel: String): String {
        return gson.toJson(RestartRequestMessage(SIG_RESTART, channel))
    }

    /**
     * Formats mute state message to be sent to the server.
     */
    fun setMuteStateJson(gson: Gson, muted: Boolean): String {
        return gson.toJson(ToggleMutedMessage(muted))
    }

    /**
     * Formats start recording message to be sent to the server.
     */
    fun startRecordingJson(gson: Gson, callId: Int, recordingLayout: String): String {
        return gson.toJson(StartRecordingMessage(callId, recordingLayout))
    }

    /**
     * Formats stop recording message to be sent to the server.
     */
    fun stopRecordingJson(gson: Gson, callId: Int): String {
        return gson.toJson(StopRecordingMessage(callId))
    }

    /**
     * Formats lock room message to be sent to the server.
     */
    fun lockRoomJson(gson: Gson): String {
        return gson.toJson(LockRoomMessage())
    }

    /**
     * Formats unlock room message to be sent to the server.
     */
    fun unlockRoomJson(gson: Gson): String {
        return gson.toJson(UnlockRoomMessage())
    }

    /**
     * Formats status message to be sent to the server.
     */
    fun getStatusJson(gson: Gson, callId: Int): String {
        return gson.toJson(GetStatusMessage(callId))
    }

    /**
     * Formats api auth request message to be sent to the server.
     */
    fun apiAuthRequestJson(gson: Gson, callId: Int): String {
        return gson.toJson(ApiAuthRequestMessage(callId))
    }

    /**
     * Formats api auth message to be sent to the server.
     */
    fun apiAuthJson(gson: Gson, clientId: String, signature: String, callId: Int): String {
        return gson.toJson(ApiAuthMessage(clientId, signature, callId))
    }

    /**
     * Formats report call message to be sent to the server.
     */
    fun reportCallJson(gson: Gson, reportCallToken: String): String {
        return gson.toJson(ReportCallMessage(reportCallToken))
    }

    /**
     * Formats reconnect message to be sent to the server.
     */
    fun reconnectJson(gson: Gson, id: String, callId: Int): String {
        return gson.toJson(ReconnectMessage(id, callId))
    }

    /**
     * Formats local ICE candidate message to be sent to the server.
     */
    fun localCandidateToJson(candidate: com.galrinex.sdk.model.request.IceCandidate, gson: Gson,
                             channel: String): String {
        // The candidate's four fields are passed into a fresh request IceCandidate of the same
        // type. The result is sent together with SIG_NEW_ICE_CANDIDATE and the channel.
        return gson.toJson(
                IceCandidateRequest(
                        SIG_NEW_ICE_CANDIDATE,
                        com.galrinex.sdk.model.request.IceCandidate(
                                candidate.sdpMid,
                                candidate.sdpMLineIndex,
                                candidate.candidate,
                                candidate.completed
                        ),
                        channel)
        )
    }

    /**
     * Formats chat message to be sent to the server.
     */
    fun chatMessageToJson(message: String, gson: Gson): String {
        return gson.toJson(ChatMessageRequest(SIG_MESSAGE, message))
    }
}
