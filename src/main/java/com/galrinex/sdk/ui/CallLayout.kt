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
    abstract val renderer: FitRatioVideoRenderer

    /** A boolean value used to check if layout contains the local stream */
    abstract var containsLocalStream: Boolean

    /** A boolean value used to check if child contains video */
    abstract var hasVideo: Boolean

    /** A boolean value used to check if layout has connection */
    abstract var hasConnection: Boolean

    /**
     * Implementations receive the owning activity, the shared EGL context for rendering, and
     * whether local video is present.
     */
    abstract fun initialize(
        activity: CallActivity,
        sharedContext: EglBase.Context,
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
