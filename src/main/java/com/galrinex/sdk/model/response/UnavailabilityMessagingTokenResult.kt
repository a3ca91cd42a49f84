package com.galrinex.sdk.model.response

/**
 * Result of hangup: the token that lets the caller leave a message, when the callee never answered.
 */
class UnavailabilityMessagingTokenResult(val unavailabilityMessagingToken: String?)
