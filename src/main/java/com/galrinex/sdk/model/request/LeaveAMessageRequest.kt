/*
 * Builds a message request, where from is made from an empty string and the contact.
 */
package com.galrinex.sdk.model.request

import com.galrinex.sdk.model.From

data class LeaveAMessageRequest(
    val token: String,
    val contact: String,
    val message: String
) {
    @Suppress("unused")
    val from = From("", contact)
}
