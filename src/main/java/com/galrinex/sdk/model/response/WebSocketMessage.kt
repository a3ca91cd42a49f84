/*
 * Models a signaling message as one flat class, reusing the request-side IceCandidate and
 * SessionDescriptionRequest types for candidate and sdp.
 */
package com.galrinex.sdk.model.response

import com.galrinex.sdk.model.request.IceCandidate
import com.galrinex.sdk.model.request.SessionDescriptionRequest

/**
 * Non-null properties such as candidate, sdp and reason are always set on construction; channel,
 * from, time and partyOrder are var and can change afterwards.
 */
class WebSocketMessage(
    val type: String,
    val ice_servers: List<IceServerResponse>,
    val candidate: IceCandidate,
    val sdp: SessionDescriptionRequest,
    val message: String,
    val code: String,
    val location: String?,
    val referrer: String?,
    val platform: String?,
    val mode: String,
    val unavailabilityMessagingToken: String?,
    val separated: Boolean?,
    var channel: String?,
    val id: String?,
    val recordingIds: Array<String>?,
    val call_id: Int?,
    val error: ErrorResponse?,
    val pro: Boolean?,
    val protocolVersion: String?,
    val state: String?,
    val result: Any?,
    val directCode: String?,
    val muted: Boolean?,
    var from: String?,
    var time: Int?,
    var partyOrder: Int,
    val reason: String,
    val clientId: String?,
    val signature: String?,
    val receiving: Boolean?
)
