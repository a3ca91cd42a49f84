/*
 * Defines intent extra keys, the protocol version and the server addresses, all of which are built
 * from GRV_SERVER_HOST.
 */
package com.galrinex.sdk.model

import com.galrinex.sdk.extensions.toUrl
import okhttp3.HttpUrl

val GRV_EXTRA_IS_GALRINEX_APP = "galrinex.IS_GALRINEX_APP"
val GRV_EXTRA_IS_SHUFFLE_APP = "galrinex.IS_SHUFFLE_APP"
val GRV_EXTRA_VIDEO_CALL = "galrinex.VIDEO_CALL"
val GRV_EXTRA_APP_VERSION = "galrinex.APP_VERSION"
val GRV_EXTRA_CLIENT_ID = "galrinex.CLIENT_ID"
val CURRENT_PROTOCOL_VERSION = "1.7"

/**
 * The one setting for every SDK address (debug builds included): host:port of the signalling
 * server, which serves the WebSocket and the HTTP APIs.
 */
val GRV_SERVER_HOST = "127.0.0.1:8091"

fun originUrl(): String = "http://$GRV_SERVER_HOST"

fun serverUrl(): String = "ws://$GRV_SERVER_HOST/vendor/" + CURRENT_PROTOCOL_VERSION

fun callUrl(): String = "http://$GRV_SERVER_HOST/api/call"

fun securityUrl(): String = "http://$GRV_SERVER_HOST/api/security"

fun userUrl(): HttpUrl = addPath(securityUrl().toUrl(), "users")

/**
 * addPath appends one segment per call, so this builds the security URL followed by users/_me_.
 */
fun usersMeUrl(): HttpUrl = addPath(userUrl(), "_me_")

fun leaveAMessageUrl(): HttpUrl = addPath(callUrl().toUrl(), "unavailabilityMessenger")

/**
 * newBuilder starts from a copy of the base, so the HttpUrl passed in is left unchanged.
 */
fun addPath(base: HttpUrl, segment: String): HttpUrl = base.newBuilder().addPathSegment(segment).build()

val CAPTURE_TO_TEXTURE = false
val USE_CAMERA_2 = false



val SENDER = "sender"
val FOCUSING = "focusing"

val TILED = "tiled"

val AUDIO = 1
val CAMERA = 2
