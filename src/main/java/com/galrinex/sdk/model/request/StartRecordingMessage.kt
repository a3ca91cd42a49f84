package com.galrinex.sdk.model.request

/**
 * layout is "focusing" or "tiled".
 */
class StartRecordingMessage(
        val call_id: Int,
        val layout: String
) {
    val type = SIG_START_RECORDING
}
