/*
 * Shuffle variant of the waiting screen that ignores the call lifecycle hooks and only adapts its
 * layout to orientation and reveals progress. The portrait and landscape arrangements differ in
 * three ways. The header's bottom padding uses the normal or the small shuffle dimension. The
 * progress-dots padding is computed with the flag true or false. The container's right margin is
 * zero or the navigation bar width.
 */
package com.galrinex.sdk.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.beVisible
import com.galrinex.sdk.extensions.getNavigationBarWidth
import com.galrinex.sdk.model.connection.CallConnectionParameters

class ShuffleWaitingView(context: Context, attrs: AttributeSet) : WaitingView(context, attrs) {

    /**
     * These overrides are empty, so ringing, socket connection, call parameters, joining the room
     * and being added change nothing on this screen.
     */
    override fun ringingStarted() {
    }

    override fun socketConnected() {
    }

    override fun initCallParams(params: CallConnectionParameters) {
    }

    override fun connectedToRoom() {
    }

    override fun viewAdded() {
    }

    override fun arrangePortraitLayout() {
        // Arrange header
        val headerPadding = resources.getDimension(R.dimen.grv_shuffle_padding).toInt()
        val headerContainer = findViewById<LinearLayout>(R.id.shuffle_header_container)
        val headerPaddingLeft = headerContainer.paddingLeft
        val headerPaddingTop = headerContainer.paddingTop
        val headerPaddingRight = headerContainer.paddingRight
        // Only the bottom padding is replaced; the left, top and right values are read back and
        // kept as they are.
        headerContainer.setPadding(headerPaddingLeft,  headerPaddingTop, headerPaddingRight, headerPadding)

        // Arrange progress dots bottom padding
        val progressDotsHolder = findViewById<RelativeLayout>(R.id.grv_shuffle_waiting_screen_progress_dots_holder)
        // Passing true asks the shared helper for the portrait value; the landscape arrangement
        // passes false.
        progressDotsHolder.setPadding(
            0,
            0,
            0,
            getProgressDotsBottomPadding(
                progressDotsHolder.context,
                true
            )
        )

        // Clear right margin of container
        (findViewById<RelativeLayout>(R.id.shuffle_waiting_layout_container).layoutParams as FrameLayout.LayoutParams).rightMargin = 0
    }

    /**
     * Same steps as portrait, but with the smaller header padding, the false flag and a right
     * margin equal to the navigation bar width.
     */
    override fun arrangeLandscapeLayout() {
        // Arrange header
        val headerPadding = resources.getDimension(R.dimen.grv_shuffle_padding_small).toInt()
        val headerContainer = findViewById<LinearLayout>(R.id.shuffle_header_container)
        val headerPaddingLeft = headerContainer.paddingLeft
        val headerPaddingTop = headerContainer.paddingTop
        val headerPaddingRight = headerContainer.paddingRight
        headerContainer.setPadding(headerPaddingLeft,  headerPaddingTop, headerPaddingRight, headerPadding)

        // Arrange progress dots bottom padding
        val progressDotsHolder = findViewById<RelativeLayout>(R.id.grv_shuffle_waiting_screen_progress_dots_holder)
        progressDotsHolder.setPadding(
            0,
            0,
            0,
            getProgressDotsBottomPadding(
                progressDotsHolder.context,
                false
            )
        )

        // Keep container clear of the navigation bar
        (findViewById<RelativeLayout>(R.id.shuffle_waiting_layout_container).layoutParams as FrameLayout.LayoutParams).rightMargin =
            context.getNavigationBarWidth()
    }

    /**
     * Reveals the progress text and the dots holder; no code in this class hides them again.
     */
    fun showProgress() {
        findViewById<TextView>(R.id.shuffle_waiting_progress_text).beVisible()
        findViewById<RelativeLayout>(R.id.grv_shuffle_waiting_screen_progress_dots_holder).beVisible()
    }
}
