/*
 * Wraps an error code string and offers one exact, case-sensitive check per known code.
 */
package com.galrinex.sdk.model.response

data class ErrorResponse(
    val code: String
) {

    /**
     * A code not listed below makes every check return false.
     */
    fun isRepeatJoinAttempted() = code == "repeat_join_attempted"

    fun isNotPro() = code == "not_pro"

    fun isOverQuota() = code == "over_quota"

    fun isNotInCall() = code == "not_in_call"

    fun isNotRecording() = code == "not_recording"

    fun isAlreadyRecording() = code == "already_recording"

    fun isInternalError() = code == "internal_error"

    fun isTemporarilyBanned() = code == "temporarily_banned"

    fun isInvalidCredentials() = code == "invalid_credentials"
}
