/*
 * Message body with fixed type and the crop fitting mode.
 */
package com.galrinex.sdk.model.request

internal class VideoFittingModeRequest {

    val type = SIG_SET_VIDEO_FITTING_MODE
    val mode = "crop"
}
