package com.galrinex.sdk.ui

import org.webrtc.RendererCommon

/**
 * Events of the preview's renderer: a new frame size resizes the preview on the UI thread.
 */
internal class DragRenderingEvents(internal val dragLayout: DragLayout) : RendererCommon.RendererEvents {

    override fun onFirstFrameRendered() {
    }

    override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
        // Frames rotated by 90 or 270 degrees swap their sides
        val isRotated = rotation % 180 != 0
        val realWidth = if (isRotated) videoHeight else videoWidth
        val realHeight = if (isRotated) videoWidth else videoHeight
        dragLayout.post(FrameResolutionRunnable(this, realWidth, realHeight))
    }
}
