package com.galrinex.sdk.model

/**
 * User profile: a required username and optional subscription, logo, background and confirmation
 * fields.
 */
data class DirectUser(
        val username: String,
        val subscriptionUrl: String?,
        val logoUrl: String?,
        val backgroundImageUrl: String?,
        val sendCodeWithRing: Boolean?,
        val emailConfirmed: Boolean?
    )
