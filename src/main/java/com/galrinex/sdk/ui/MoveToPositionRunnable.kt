package com.galrinex.sdk.ui

import android.view.View

/**
 * Puts the preview frame at its corner after the snap delay. If the frame changed size meanwhile,
 * the corner is worked out again instead.
 */
internal class MoveToPositionRunnable(
    private val frame: View,
    private val x: Int,
    private val y: Int,
    private val layout: DragLayout,
    private val frameHeight: Int,
    private val frameWidth: Int,
    private val animate: Boolean
) : Runnable {

    override fun run() {
        if (frame.width != frameWidth || frame.height != frameHeight) {
            layout.recalculatePosition(animate)
            return
        }
        frame.x = x.toFloat()
        frame.y = y.toFloat()
    }
}
