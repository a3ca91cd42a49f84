/*
 * String values for the type field of signaling messages; VideoFittingModeRequest, for example,
 * sets its type to SIG_SET_VIDEO_FITTING_MODE.
 */
package com.galrinex.sdk.model.request

internal val SIG_API_AUTH = "api_auth"

internal val SIG_API_AUTH_REQUEST = "api_auth_request"

internal val SIG_JOIN = "join"

internal val SIG_NEW_ICE_CANDIDATE = "new_ice_candidate"

internal val SIG_NEW_DESCRIPTION = "new_description"

internal val SIG_START_RECORDING = "start_recording"

internal val SIG_STOP_RECORDING = "stop_recording"

internal val SIG_RECONNECT = "reconnect"

internal val SIG_LOGOUT = "logout"

internal val SIG_LOGIN = "login"

internal val SIG_MESSAGE = "message"

internal val SIG_PING = "ping"

internal val SIG_HANGUP = "hangup"

internal val SIG_LOCK_ROOM = "lock_room"

internal val SIG_UNLOCK_ROOM = "unlock_room"

internal val SIG_REPORT_CALL = "report_call"

internal val SIG_SET_MUTE_STATE = "set_mute_state"

internal val SIG_GET_STATUS = "get_status"

/**
 * Unlike every other value here this one uses hyphens, so it must stay exactly as written.
 */
internal val SIG_SET_VIDEO_FITTING_MODE = "set-video-fitting-mode"

internal val SIG_RESTART = "restart"

internal val SIG_RESTART_READY = "restart_ready"
