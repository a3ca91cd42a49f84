/*
 * Single video tile for a call that wraps one FitRatioVideoRenderer, a placeholder image, a muted
 * icon and progress dots. initialize must run first, because it stores the activity that the
 * visibility check and the first-frame runnable use and hooks the renderer's events. Renderer
 * callbacks are posted to the UI thread as runnables. The first frame sets hasVideo and stops the
 * dots, and resolution changes show and resize the renderer. Three flags decide visibility, and
 * their setters stop changing them once the peer connection is closing.
 */
package com.galrinex.sdk.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.galrinex.sdk.R
import com.galrinex.sdk.api.peerConnection.PeerConnectionClient
import com.galrinex.sdk.extensions.beGone
import com.galrinex.sdk.extensions.beVisible
import com.galrinex.sdk.extensions.beVisibleIf
import com.galrinex.sdk.extensions.getCallStripeSize

import org.webrtc.EglBase
import org.webrtc.RendererCommon

class StaticLayout(context: Context, attrs: AttributeSet? = null) : CallLayout(context, attrs) {
    /**
     * Accessing this before initialize throws UninitializedPropertyAccessException.
     */
    lateinit var activity: CallActivity

    private var hasVideo = false
    private var hasConnection = true
    private var containsLocalStream: Boolean = false
    private var isOnStripe = false
    private var isMaximized = false
    private val staticRenderingEvents = object : RendererCommon.RendererEvents {
        override fun onFirstFrameRendered() {
            (context as CallActivity).runOnUiThread(OnFirstFrameRenderedRunnable(this@StaticLayout))
        }

        override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
            // Frames rotated by 90 or 270 degrees swap their sides
            val isRotated = rotation % 180 != 0
            // A 90 degree frame of 640x480 yields realWidth 480 and realHeight 640; rotation 0 or
            // 180 keeps the sides.
            val realWidth = if (isRotated) videoHeight else videoWidth
            val realHeight = if (isRotated) videoWidth else videoHeight
            (context as CallActivity).runOnUiThread(
                OnFrameResolutionChangedRunnable(this@StaticLayout, realWidth, realHeight)
            )
        }
    }

    override fun initialize(
        activity: CallActivity,
        sharedContext: EglBase.Context?,
        hasLocalVideo: Boolean
    ) {
        this.activity = activity

        findViewById<FitRatioVideoRenderer>(R.id.static_video_surface_renderer).initialize(
            activity,
            sharedContext,
            staticRenderingEvents,
            false
        )
    }

    override fun getRenderer(): FitRatioVideoRenderer = findViewById<FitRatioVideoRenderer>(R.id.static_video_surface_renderer)!!

    override fun setHasVideo(hasVideo: Boolean) {
        // The closing check is reached only when the value would change, so state stays frozen
        // during teardown instead of flickering views.
        if (this.hasVideo != hasVideo) {
            if (PeerConnectionClient.isClosing()) return
            this.hasVideo = hasVideo
            checkRendererVisibility()
        }
    }

    override fun getHasVideo() = this.hasVideo

    override fun setHasConnection(hasConnection: Boolean) {
        // Runs on every call, even when the value is unchanged or the connection is closing; it is
        // skipped when the drawer is null.
        getRenderer().glDrawer?.toggleBlackWhite(hasConnection)

        if (this.hasConnection != hasConnection) {
            if (PeerConnectionClient.isClosing()) return
            this.hasConnection = hasConnection
            checkRendererVisibility()
        }
    }

    override fun getHasConnection() = this.hasConnection

    override fun setContainsLocalStream(containsLocalStream: Boolean) {
        if (this.containsLocalStream != containsLocalStream) {
            if (PeerConnectionClient.isClosing()) return
            this.containsLocalStream = containsLocalStream
            checkRendererVisibility()
        }
    }

    override fun getContainsLocalStream() = containsLocalStream

    override fun toggleMutedIconVisibility(show: Boolean) {
        // The muted icon can appear only on the stripe; elsewhere it stays hidden whatever show
        // is.
        findViewById<ImageView>(R.id.static_video_muted_icon).beVisibleIf(isOnStripe && show)
    }

    /**
     * Releases the renderer first, then hasVideo is cleared, which hides the renderer through the
     * visibility check unless the connection is closing.
     */
    override fun release() {
        findViewById<FitRatioVideoRenderer>(R.id.static_video_surface_renderer).release()
        setHasVideo(false)
    }

    /**
     * Posts to the UI thread so that the setters may be called from any thread. The renderer shows
     * only with video and either a connection or a local stream. For example, hasVideo true,
     * hasConnection false and containsLocalStream true keeps it visible.
     */
    private fun checkRendererVisibility() {
        activity.runOnUiThread {
            // Renderer
            findViewById<FitRatioVideoRenderer>(R.id.static_video_surface_renderer)
                .beVisibleIf(hasVideo && (hasConnection || containsLocalStream))

            // Placeholder
            val rendererAlpha = findViewById<FitRatioVideoRenderer>(R.id.static_video_surface_renderer).alpha
            // The && binds tighter than ||, so maximized counts only once the call is established.
            // The first-frame runnable sets the alpha to 1, which then shows the placeholder too.
            findViewById<ImageView>(R.id.static_video_placeholder).beVisibleIf(
                rendererAlpha == 1f
                        || isOnStripe
                        || isMaximized && activity.isCallEstablished()
            )
        }
    }

    /**
     * Sets the flag read by the placeholder check and shrinks the placeholder to its content. It
     * triggers no visibility check itself, so the flag takes effect at the next setter call.
     */
    fun setIsMaximized() {
        isMaximized = true
        findViewById<ImageView>(R.id.static_video_placeholder).layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        findViewById<ImageView>(R.id.static_video_placeholder).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * Makes the tile a square of the stripe size; the flag also enables the muted icon and the
     * placeholder.
     */
    fun setIsOnStripe() {
        findViewById<FitRatioVideoRenderer>(R.id.static_video_surface_renderer).setIsOnStripe()
        isOnStripe = true
        val stripeSize = context.getCallStripeSize()
        layoutParams.height = stripeSize
        layoutParams.width = stripeSize
    }

    fun stopProgressDots() {
        findViewById<ProgressDots>(R.id.static_video_progress_dots).stopProgress()
        findViewById<FrameLayout>(R.id.static_video_progress_dots_holder).beGone()
        findViewById<ImageView>(R.id.static_video_placeholder).beVisible()
        // 255 is fully opaque on the 0 to 255 alpha scale.
        findViewById<StaticLayout>(R.id.static_video_percent_layout).background.alpha = 255
    }
}
