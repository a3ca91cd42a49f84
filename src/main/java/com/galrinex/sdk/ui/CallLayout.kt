package com.galrinex.sdk.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import org.webrtc.EglBase

/**
 * Base abstract class for call layout implementations
 */
abstract class CallLayout(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** A video renderer object */
    abstract fun getRenderer(): FitRatioVideoRenderer

    /** A boolean value used to check if layout contains the local stream */
    abstract fun getContainsLocalStream(): Boolean
    abstract fun setContainsLocalStream(containsLocalStream: Boolean)

    /** A boolean value used to check if child contains video */
    abstract fun getHasVideo(): Boolean
    abstract fun setHasVideo(hasVideo: Boolean)

    /** A boolean value used to check if layout has connection */
    abstract fun getHasConnection(): Boolean
    abstract fun setHasConnection(hasConnection: Boolean)

    /**
     * Implementations receive the owning activity, the shared EGL context for rendering, and
     * whether local video is present.
     */
    abstract fun initialize(
        activity: CallActivity,
        sharedContext: EglBase.Context?,
        hasLocalVideo: Boolean
    )

    /**
     * Toggle mic mute icon visibility
     * @param show boolean to show or hide icon
     */
    abstract fun toggleMutedIconVisibility(show: Boolean)

    /**
     * Release the layout
     */
    abstract fun release()
}

/*
 * The layouts implement the state above as Java-style accessors; callers also use property syntax.
 */
val CallLayout.renderer: FitRatioVideoRenderer get() = getRenderer()

var CallLayout.containsLocalStream: Boolean
    get() = getContainsLocalStream()
    set(value) = setContainsLocalStream(value)

var CallLayout.hasVideo: Boolean
    get() = getHasVideo()
    set(value) = setHasVideo(value)

var CallLayout.hasConnection: Boolean
    get() = getHasConnection()
    set(value) = setHasConnection(value)
