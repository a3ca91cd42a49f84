package com.galrinex.sdk.model

import com.galrinex.sdk.Internals
import com.galrinex.sdk.extensions.toUrl
import okhttp3.HttpUrl

val GRV_EXTRA_IS_GALRINEX_APP = "galrinex.IS_GALRINEX_APP"
val GRV_EXTRA_IS_SHUFFLE_APP = "galrinex.IS_SHUFFLE_APP"
val GRV_EXTRA_VIDEO_CALL = "galrinex.VIDEO_CALL"
val GRV_EXTRA_APP_VERSION = "galrinex.APP_VERSION"
val GRV_EXTRA_CLIENT_ID = "galrinex.CLIENT_ID"
val CURRENT_PROTOCOL_VERSION = "1.7"

fun originUrl(): String = if (Internals.isDebug())
        "https://local.sdkvendor.example"
    else
        "https://sig.sdkvendor.example"

fun serverUrl(): String = if (Internals.isDebug())
        "wss://sig-dev.sdkvendor.example/vendor/" + CURRENT_PROTOCOL_VERSION
    else
        "wss://sig.sdkvendor.example/vendor/" + CURRENT_PROTOCOL_VERSION

fun callUrl(): String = if (Internals.isDebug())
        "https://api-dev.sdkvendor.example/api/call"
    else
        "https://api.sdkvendor.example/api/call"

fun securityUrl(): String = if (Internals.isDebug())
        "https://api-dev.sdkvendor.example/api/security"
    else
        "https://api.sdkvendor.example/api/security"

fun userUrl(): HttpUrl = addPath(securityUrl().toUrl(), "users")

fun usersMeUrl(): HttpUrl = addPath(userUrl(), "_me_")

fun leaveAMessageUrl(): HttpUrl = addPath(callUrl().toUrl(), "unavailabilityMessenger")

/**
 * addPathSegment percent-encodes the segment, so a "/" inside it becomes "%2F" rather than adding
 * a path level.
 */
fun addPath(base: HttpUrl, segment: String): HttpUrl = base.newBuilder().addPathSegment(segment).build()

val CAPTURE_TO_TEXTURE = false
val USE_CAMERA_2 = false



val SENDER = "sender"
val FOCUSING = "focusing"

val TILED = "tiled"

val AUDIO = 1
val CAMERA = 2
