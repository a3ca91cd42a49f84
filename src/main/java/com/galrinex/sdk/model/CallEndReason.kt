package com.galrinex.sdk.model

/**
 * Why a call ended; put into the result Intent as galrinex.CALL_END_REASON.
 */
enum class CallEndReason {
    /** This side hung up (button, notification or Galrinex.endCall()). */
    HANGUP,
    /** The other side ended the call. */
    REMOTE_HANGUP,
    /** The callee's line was busy. */
    LINE_BUSY,
    /** The callee could not be reached (a message may have been left). */
    UNREACHABLE,
    /** The code names no room or user. */
    NONEXISTENT_CODE,
    /** The signalling connection or the media connection was lost and not restored. */
    CONNECTION_ERROR,
    /** The app's credentials were refused or not signed. */
    INVALID_CREDENTIALS,
    /** The server refuses this user for now. */
    TEMPORARILY_BANNED,
    /** The same call was joined twice. */
    REPEAT_JOIN,
    /** The server no longer speaks this SDK's protocol. */
    OUTDATED_PROTOCOL
}
