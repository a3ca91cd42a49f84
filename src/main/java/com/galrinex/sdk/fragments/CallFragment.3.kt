package com.galrinex.sdk.fragments

import android.graphics.Rect
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.RelativeLayout
import android.widget.TextView
import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.getActivityMargin
import com.galrinex.sdk.extensions.getBiggerMargin
import com.galrinex.sdk.extensions.getCallStripeSize
import com.galrinex.sdk.extensions.getLandscape
import com.galrinex.sdk.extensions.getLargerScreens
import com.galrinex.sdk.extensions.getMetrics
import com.galrinex.sdk.extensions.getNavigationBarHeight
import com.galrinex.sdk.extensions.getNavigationBarRight
import com.galrinex.sdk.extensions.getNavigationBarSize
import com.galrinex.sdk.extensions.getRealScreenSize
import com.galrinex.sdk.extensions.getSmallMargin
import com.galrinex.sdk.extensions.getTinyMargin
import com.galrinex.sdk.extensions.beInvisible
import com.galrinex.sdk.extensions.beVisible
import com.galrinex.sdk.extensions.isVisible
import com.galrinex.sdk.model.SENDER
import com.galrinex.sdk.ui.CallActivity
import com.galrinex.sdk.ui.CallLayout
import com.galrinex.sdk.ui.CallRecordingIndicator
import com.galrinex.sdk.ui.ChatView
import com.galrinex.sdk.ui.DragLayout
import com.galrinex.sdk.ui.WaitingView
import java.util.HashMap

class CallFragment : Fragment() {

    private lateinit var activity: CallActivity
    lateinit var chatView: ChatView

    private var waitingView: WaitingView? = null

    private lateinit var dragLayout: DragLayout
    private var fullscreen: Boolean = false
    private var sidebarChatWidth: Int = 0
    private var wasChatBottomMarginSet: Boolean = false

    private fun getRecordingDescriptionX(): Float {
        if (DragLayout.position == DragLayout.Position.TOP_LEFT) {
            val newX = getNewX(view!!.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator))
            // With the preview at top left, the corner items sit on the right and the description
            // goes to the left of the indicator. Otherwise it goes to the right of the indicator.
            return newX - view!!.findViewById<TextView>(R.id.call_recording_indicator_description).width - context!!.getSmallMargin()
        } else {
            return view!!.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator).width + context!!.getActivityMargin() +
                    context!!.getSmallMargin()
        }
    }

    private fun getNewX(view: View): Float {
        return context!!.getMetrics().widthPixels.toFloat() - getRightSideWidth() - view.width -
                context!!.getActivityMargin()
    }

    private fun getRightSideWidth(): Int {
        // In fullscreen landscape on a smaller screen this subtracts the navigation bar width.
        // With no sidebar and a bar 126 wide, the result is -126, so getNewX places items 126px
        // further right, into the bar's area.
        return sidebarChatWidth + (if (fullscreen && context!!.getLandscape() && !context!!.getLargerScreens())
            -context!!.getNavigationBarSize().x
        else
            0)
    }

    fun moveAllCornerItems() {
        moveRecordingOrReportIndicatorX()
        moveMultipartyCountdown()
        updateRecordingIndicatorY()
    }

    private fun moveRecordingOrReportIndicatorX() {
        // Returns early when detached, because the code below dereferences the context.
        if (context == null) return

        val x = if (DragLayout.position == DragLayout.Position.TOP_LEFT) {
            getNewX(view!!.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator)) - context!!.getTinyMargin()
        } else {
            context!!.getActivityMargin()
        }

        view!!.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator).animate().x(x)
        view!!.findViewById<TextView>(R.id.call_recording_indicator_description).animate().x(getRecordingDescriptionX())
    }

    private fun moveMultipartyCountdown() {
        // The countdown view may be absent from the layout, so the null is tolerated.
        view!!.findViewById<TextView>(R.id.multiparty_countdown)?.animate()?.x(getMultipartyCountdownX())?.y(getTopY())
    }

    private fun getMultipartyCountdownX(): Float {
        return if (DragLayout.position == DragLayout.Position.TOP_LEFT)
            getNewX(view!!.findViewById<TextView>(R.id.multiparty_countdown))
        else
            context!!.getActivityMargin()
    }

    private fun refreshAppParticipants() {
        getDragRenderer().viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removes itself on the first layout pass, so the corner items and the stripe move
                // once per call rather than on every later layout.
                getDragRenderer().viewTreeObserver.removeOnGlobalLayoutListener(this)
                moveAllCornerItems()
                if (view!!.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder).isVisible()) {
                    view!!.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder).animate().x(getStripeX()).y(getStripeY())
                }
            }
        })
    }

    private fun getBottomButtonsHeight(): Float {
        return view!!.findViewById<RelativeLayout>(R.id.buttons_call_layout).height +
                context!!.getNavigationBarHeight().toFloat()
    }

    fun getStripeX(): Float {
        // For example, a width of 1080, a stripe of 300 and a sidebar of 0 give 780. Fullscreen
        // with a right-side bar of 126 moves it to 906.
        val x = context!!.getMetrics().widthPixels - view!!.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder).width - sidebarChatWidth.toFloat()
        if (fullscreen && context!!.getNavigationBarRight()) {
            return x + context!!.getNavigationBarSize().x.toFloat()
        }
        return x
    }

    fun getStripeY(): Float {
        var y = context!!.getRealScreenSize().y - context!!.getCallStripeSize().toFloat()
        // Outside fullscreen the stripe is lifted above the bottom buttons plus a margin.
        if (fullscreen && isTabletLandscapeChatVisible()) {
            y -= context!!.getNavigationBarSize().y.toFloat()
        } else if (!fullscreen) {
            y -= getBottomButtonsHeight() + context!!.getBiggerMargin()
        }
        return y
    }

    private fun setupWaitingView() {
        waitingView = getWaitingView()
        waitingView!!.startDots()
    }

    private fun getWaitingView(): WaitingView {
        return if (activity.isDirectCode) {
            // A ViewStub can be inflated only once and is then removed from the hierarchy, so this
            // must run once per fragment view.
            view!!.findViewById<ViewStub>(R.id.direct_waiting).inflate() as WaitingView
        } else if (activity.isShuffleCall) {
            view!!.findViewById<ViewStub>(R.id.shuffle_waiting).inflate() as WaitingView
        } else {
            view!!.findViewById<ViewStub>(R.id.basic_waiting).inflate() as WaitingView
        }
    }

    internal fun showDragLayout() {
        dragLayout.beVisible()
        grabAvatar(SENDER)
    }

    internal fun setBottomChatMargin() {
        // The LayoutParams type must match the chat's parent: FrameLayout for the transparent
        // chat, RelativeLayout otherwise.
        if (chatView == view!!.findViewById<View>(R.id.chat_transparent)) {
            val prev = (chatView.layoutParams as FrameLayout.LayoutParams).bottomMargin
            (chatView.layoutParams as FrameLayout.LayoutParams).bottomMargin = getChatBottomMargin()
            // Requests a layout only when the margin actually changed, which avoids needless
            // layout passes.
            if (prev != (chatView.layoutParams as FrameLayout.LayoutParams).bottomMargin) {
                chatView.requestLayout()
            }
        } else {
            val prev = (chatView.layoutParams as RelativeLayout.LayoutParams).bottomMargin
            (chatView.layoutParams as RelativeLayout.LayoutParams).bottomMargin = if (isKeyboardVisible()) {
                getChatBottomMargin()
            } else {
                context!!.getNavigationBarSize().y
            }
            if (prev != (chatView.layoutParams as RelativeLayout.LayoutParams).bottomMargin) {
                chatView.requestLayout()
            }
        }

        // Set even when the margin was already correct.
        wasChatBottomMarginSet = true
    }

    private fun getChatBottomMargin(): Int {
        val height = context!!.getNavigationBarHeight()
        val keyboardHeight = if (isKeyboardVisible()) {
            getKeyboardHeight() + resources.getDimension(R.dimen.grv_normal_margin).toInt()
        } else {
            view!!.findViewById<RelativeLayout>(R.id.buttons_call_layout).height + view!!.findViewById<RelativeLayout>(R.id.buttons_call_layout).paddingBottom
        }

        return height + keyboardHeight
    }

    internal fun updateSidebarChatWidth(width: Int) {
        dragLayout.sidebarChatWidth = width
        // Both widths are kept equal, so the drag layout and the corner items share one sidebar
        // offset.
        sidebarChatWidth = width
    }

    internal fun isKeyboardVisible() = getKeyboardHeight() > 0

    // Part of the view hidden below the visible window frame, not counting the navigation bar
    private fun getKeyboardHeight(): Int {
        val r = Rect()
        view!!.getWindowVisibleDisplayFrame(r)
        // A negative or zero result counts as no keyboard. For example, a view height of 1920, a
        // frame bottom of 1100 and a navigation bar of 120 give a keyboard height of 700.
        return view!!.height - r.bottom - context!!.getNavigationBarHeight()
    }

    internal fun refreshDragLayoutPosition() {
        dragLayout.refreshPreviewPosition(dragLayout.isVisible())
        if (dragLayout.hasVideo) {
            dragLayout.beVisible()
        }
    }

    private fun recheckCornerItems() {
        // Handler() binds to the calling thread's Looper. Corner items are re-placed after 1000
        // ms, and this is skipped if the activity has been destroyed meanwhile.
        Handler().postDelayed({
            if (!activity.isDestroyed) {
                moveAllCornerItems()
                dragLayout.recalculatePosition()
            }
        }, 1000L)
    }

    internal fun createFragmentVideoRenderers() {
        if (!activity.peerController.videoCallEnabled) {
            // Hides the preview for calls without video.
            dragLayout.beInvisible()
        }

        participantLayouts.values.forEach {
            it.initialize(
                activity,
                activity.rootEglBase!!.eglBaseContext,
                activity.peerController.videoCallEnabled
            )
        }

        updateVideoView()
    }

    companion object {
        /**
         * Shared by every CallFragment instance, so these layouts outlive any single fragment.
         */
        private var participantLayouts: MutableMap<String, CallLayout> = HashMap()
    }
}
