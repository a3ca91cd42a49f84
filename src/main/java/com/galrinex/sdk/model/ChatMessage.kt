package com.galrinex.sdk.model

/**
 * Chat message with sender, incoming flag and party order, default 0.
 */
data class ChatMessage(
        val message: String,
        val incoming: Boolean,
        val from: String,
        val partyOrder: Int = 0
)
