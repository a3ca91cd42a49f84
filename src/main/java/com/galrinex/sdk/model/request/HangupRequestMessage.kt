/*
 * Hangup request for call_id; its type is fixed to SIG_HANGUP.
 */
package com.galrinex.sdk.model.request

class HangupRequestMessage(val call_id: Int) {
    val type = SIG_HANGUP
}
