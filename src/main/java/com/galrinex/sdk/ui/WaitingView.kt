package com.galrinex.sdk.ui

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.activityMargin
import com.galrinex.sdk.extensions.buttonSize
import com.galrinex.sdk.extensions.navigationBarHeight
import com.galrinex.sdk.extensions.portrait
import com.galrinex.sdk.model.callSharingRepository
import com.galrinex.sdk.model.connection.CallConnectionParameters

/**
 * The screen shown until the call is established. Subclasses fill in its texts as the call goes
 * through its stages: socket connected, ringing, connected to the room.
 */
abstract class WaitingView(context: Context, attrs: AttributeSet) : RxLayout(context, attrs) {

    /** The text shown before the socket is connected. */
    val waitingText: String
        get() = context.getString(R.string.grv_call_activity_connecting_text)

    abstract fun viewAdded()
    abstract fun initCallParams(params: CallConnectionParameters)
    abstract fun arrangePortraitLayout()
    abstract fun arrangeLandscapeLayout()
    abstract fun socketConnected()
    abstract fun ringingStarted()
    abstract fun connectedToRoom()

    override fun onFinishInflate() {
        super.onFinishInflate()
        viewAdded()
        arrangeLayout()
        bind(callSharingRepository.observeCallParams) { initCallParams(it) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        arrangeLayout()
    }

    private fun arrangeLayout() = if (context.portrait) arrangePortraitLayout() else arrangeLandscapeLayout()

    /**
     * Keeps the dots above the call buttons (portrait) or above the navigation bar (landscape).
     */
    fun getProgressDotsBottomPadding(context: Context, portrait: Boolean): Int {
        val buttons = if (portrait) context.buttonSize + context.activityMargin * 2 else context.activityMargin
        return buttons.toInt() + context.navigationBarHeight
    }

    fun startDots() = findViewById<ProgressDots>(R.id.waiting_progress_dots)?.startProgress()

    fun stopDots() = findViewById<ProgressDots>(R.id.waiting_progress_dots)?.stopProgress()
}
