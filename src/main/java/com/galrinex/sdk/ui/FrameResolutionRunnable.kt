/*
 * Applies a frame's real resolution to the preview renderer, then has the call fragment reposition
 * the drag layout.
 */
package com.galrinex.sdk.ui

import com.galrinex.sdk.R

internal class FrameResolutionRunnable(private  val events: DragRenderingEvents, private val realWidth: Int, private val realHeight: Int) : Runnable {
	override fun run() {
		events.dragLayout.findViewById<FitRatioVideoRenderer>(R.id.video_surface_renderer).setupFrameResolution(realWidth, realHeight)
		events.dragLayout.activity!!.callFragment.refreshDragLayoutPosition()
	}
}
