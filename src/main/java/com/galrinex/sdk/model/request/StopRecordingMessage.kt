/*
 * Stop-recording request whose call_id lets the reply find the callback waiting for it.
 */
package com.galrinex.sdk.model.request

class StopRecordingMessage(val call_id: Int) {
    val type = SIG_STOP_RECORDING
}
