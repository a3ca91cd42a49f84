/*
 * Chat payload; the caller supplies both the type string and the text.
 */
package com.galrinex.sdk.model.request

class ChatMessageRequest(
        val type: String,
        val message: String
)
