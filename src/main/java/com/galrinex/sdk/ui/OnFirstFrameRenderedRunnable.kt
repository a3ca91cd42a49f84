/*
 * On the first rendered frame, marks the layout as having video, makes the renderer opaque, stops
 * the progress dots and rechecks keep-screen-on.
 */
package com.galrinex.sdk.ui

import com.galrinex.sdk.R

internal class OnFirstFrameRenderedRunnable(
        private val layout: StaticLayout
) : Runnable {

    override fun run() {
        with(layout) {
            setHasVideo(true)
            findViewById<FitRatioVideoRenderer>(R.id.static_video_surface_renderer).alpha = 1f
            stopProgressDots()
            activity.callFragment.checkKeepScreenOnState()
        }
    }
}
