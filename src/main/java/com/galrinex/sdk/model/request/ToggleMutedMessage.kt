/*
 * Request that tells the other side whether our microphone is now muted.
 */
package com.galrinex.sdk.model.request

class ToggleMutedMessage(val muted: Boolean) {
    val type = SIG_SET_MUTE_STATE
}
