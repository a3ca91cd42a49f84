/*
 * Applied on the UI thread whenever the video frame size changes. While the placeholder image is
 * showing, it is swapped for the renderer. Every change then passes the rotation-corrected width
 * and height to the renderer.
 */
package com.galrinex.sdk.ui

import android.widget.ImageView

import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.beInvisible
import com.galrinex.sdk.extensions.beVisible
import com.galrinex.sdk.extensions.isVisible

internal class OnFrameResolutionChangedRunnable(
    private val layout: StaticLayout,
    private val realWidth: Int,
    private val realHeight: Int
) : Runnable {

    override fun run() {
        with(layout) {
            if (findViewById<ImageView>(R.id.static_video_placeholder).isVisible) {
                findViewById<FitRatioVideoRenderer>(R.id.static_video_surface_renderer).beVisible()
                findViewById<ImageView>(R.id.static_video_placeholder).beInvisible()
            }
            findViewById<FitRatioVideoRenderer>(R.id.static_video_surface_renderer).setupFrameResolution(realWidth, realHeight)
        }
    }
}
