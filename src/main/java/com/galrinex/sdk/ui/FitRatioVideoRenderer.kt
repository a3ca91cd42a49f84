package com.galrinex.sdk.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import org.webrtc.EglBase
import org.webrtc.EglRenderer
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer

/**
 * A video renderer that keeps the aspect ratio of its frames: it fills its parent when the frame
 * has the device's orientation (or when forced to fill), and fits the whole frame inside it
 * otherwise, or when forced to fit (screen sharing).
 */
class FitRatioVideoRenderer(context: Context, attrs: AttributeSet? = null) : SurfaceViewRenderer(context, attrs) {

    /** Greys the picture out while the participant has no connection. */
    var glDrawer: BlackWhiteDrawer? = null
        private set

    /** The events of the owning layout; matrix transforms snapshots of the frames. */
    var rendererEvents = FitRatioRendererEvents(null)
        private set

    var forceFit = false
        private set

    /** Orientation of the stream's frames, as a Configuration.ORIENTATION_* value. */
    var streamOrientation = Configuration.ORIENTATION_UNDEFINED
        private set

    private var deviceOrientation = context.resources.configuration.orientation
    private var isOnStripe = false
    private var fill = false
    private var frameWidth = 0
    private var frameHeight = 0

    /**
     * @param isPreview true for the draggable preview, false for the static tiles.
     */
    fun initialize(activity: CallActivity, sharedContext: EglBase.Context?, events: RendererCommon.RendererEvents, isPreview: Boolean) {
        rendererEvents = FitRatioRendererEvents(events)
        glDrawer = BlackWhiteDrawer(this)
        if (isPreview) setZOrderMediaOverlay(true)
        try {
            init(sharedContext, rendererEvents)
        } catch (e: IllegalStateException) {
            // already initialised: the renderer keeps rendering with the events it has
        }
    }

    override fun release() {
        super.release()
        frameWidth = 0
        frameHeight = 0
    }

    fun setupFrameResolution(width: Int, height: Int) {
        frameWidth = width
        frameHeight = height
        updateScaleType(if (width > height) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT)
    }

    fun setIsOnStripe() {
        isOnStripe = true
        recheckScaleType()
    }

    fun toggleForceFit(forceFit: Boolean) {
        this.forceFit = forceFit
        recheckScaleType()
    }

    fun setFill() {
        fill = true
        recheckScaleType()
    }

    fun setDeviceOrientation(orientation: Int) {
        deviceOrientation = orientation
    }

    fun updateScaleType(orientation: Int) {
        streamOrientation = orientation
        recheckScaleType()
    }

    fun recheckScaleType() {
        val sameOrientation = streamOrientation == Configuration.ORIENTATION_UNDEFINED || streamOrientation == deviceOrientation
        setScalingType(when {
            forceFit -> RendererCommon.ScalingType.SCALE_ASPECT_FIT
            isOnStripe || fill || sameOrientation -> RendererCommon.ScalingType.SCALE_ASPECT_FILL
            else -> RendererCommon.ScalingType.SCALE_ASPECT_FIT
        })
        requestLayout()
    }

    /**
     * Snapshots come out as the picture is shown: through the mirror matrix.
     */
    override fun addFrameListener(listener: EglRenderer.FrameListener, scale: Float) {
        val matrix = Matrix(rendererEvents.matrix)
        super.addFrameListener(EglRenderer.FrameListener { frame ->
            listener.onFrame(Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, matrix, false))
        }, scale)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val height = View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        if (scalingType != RendererCommon.ScalingType.SCALE_ASPECT_FIT || frameWidth == 0 || frameHeight == 0 || width == 0 || height == 0) {
            setMeasuredDimension(width, height)
            return
        }
        // Fit: the largest size of the frame's ratio that fits inside the given space.
        val ratio = frameWidth.toFloat() / frameHeight
        if (width / ratio <= height) setMeasuredDimension(width, (width / ratio).toInt())
        else setMeasuredDimension((height * ratio).toInt(), height)
    }

    /**
     * Passes the renderer's events on to the owning layout.
     */
    class FitRatioRendererEvents(private val events: RendererCommon.RendererEvents?) : RendererCommon.RendererEvents {
        var matrix = Matrix()

        override fun onFirstFrameRendered() {
            events?.onFirstFrameRendered()
        }

        override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
            events?.onFrameResolutionChanged(videoWidth, videoHeight, rotation)
        }
    }

    /**
     * Draws the renderer through a saturation-0 filter while black and white is on.
     */
    class BlackWhiteDrawer(private val view: View) {
        var isBlackWhite = false
            private set

        fun toggleBlackWhite(hasConnection: Boolean) {
            if (isBlackWhite == !hasConnection) return
            isBlackWhite = !hasConnection
            view.post {
                if (isBlackWhite) {
                    val paint = Paint().apply { colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) }) }
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
                } else {
                    view.setLayerType(View.LAYER_TYPE_NONE, null)
                }
            }
        }
    }
}
