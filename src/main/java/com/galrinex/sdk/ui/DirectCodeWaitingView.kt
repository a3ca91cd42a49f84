/*
 * Shows call status text and the dialled code on a waiting screen for direct-code calls, with
 * layout tweaks per orientation. The status text moves from the inherited waiting text, to a
 * locating message on socket connection, to an establishing message on room connection, then to a
 * ringing message. Once ringing starts, the isRinging flag makes the earlier events leave the text
 * alone, so the order of callbacks doesn't matter.
 */
package com.galrinex.sdk.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.beGone
import com.galrinex.sdk.extensions.navigationBarWidth
import com.galrinex.sdk.extensions.string
import com.galrinex.sdk.model.connection.CallConnectionParameters

class DirectCodeWaitingView : WaitingView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Set only by ringingStarted and never cleared in this class.
     */
    private var isRinging = false

    override fun viewAdded() {
        findViewById<TextView>(R.id.direct_waiting_progress_text).text = waitingText
    }

    override fun initCallParams(params: CallConnectionParameters) {
        // Only identifiers starting with "@" are shown, lowercased, so "@ABC" appears as "@abc";
        // any other identifier sends the whole code container to beGone.
        if (params.channelIdentifier.startsWith("@")) {
            findViewById<TextView>(R.id.direct_call_code_text).text = params.channelIdentifier.toLowerCase()
        } else {
            findViewById<RelativeLayout>(R.id.direct_waiting_layout_container).beGone()
        }
    }

    override fun arrangePortraitLayout() {
        with(findViewById<RelativeLayout>(R.id.grv_direct_waiting_screen_progress_dots_holder)) {
            // Portrait passes true to getProgressDotsBottomPadding; landscape passes false.
            setPadding(0, 0, 0, getProgressDotsBottomPadding(context, true))
        }
        with(findViewById<RelativeLayout>(R.id.direct_waiting_layout_container)) {
            val params = layoutParams as FrameLayout.LayoutParams
            // Resets the landscape margin so switching back to portrait doesn't keep the old
            // offset.
            params.rightMargin = 0
        }
    }

    override fun arrangeLandscapeLayout() {
        with(findViewById<RelativeLayout>(R.id.grv_direct_waiting_screen_progress_dots_holder)) {
            setPadding(0, 0, 0, getProgressDotsBottomPadding(context, false))
        }
        with(findViewById<RelativeLayout>(R.id.direct_waiting_layout_container)) {
            val params = layoutParams as FrameLayout.LayoutParams
            // In landscape the right margin is set to navigationBarWidth.
            params.rightMargin = this@DirectCodeWaitingView.context.navigationBarWidth
        }
    }

    override fun socketConnected() {
        if (!isRinging) {
            findViewById<TextView>(R.id.direct_waiting_progress_text).text = string(R.string.grv_waiting_screen_direct_code_locating_text)
        }
    }

    override fun connectedToRoom() {
        if (!isRinging) {
            findViewById<TextView>(R.id.direct_waiting_progress_text).text = string(R.string.grv_call_activity_establishing_call)
        }
    }

    override fun ringingStarted() {
        // Set before the text changes so later socket or room callbacks see it and skip their
        // updates.
        isRinging = true
        findViewById<TextView>(R.id.direct_waiting_progress_text).text = string(R.string.grv_waiting_screen_direct_code_ringing_text)
    }
}
