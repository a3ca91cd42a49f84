package com.galrinex.sdk.fragments

import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RelativeLayout
import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.getMetrics
import com.galrinex.sdk.extensions.getRealScreenSize
import com.galrinex.sdk.extensions.getUsableScreenSize
import com.galrinex.sdk.extensions.hideKeyboard
import com.galrinex.sdk.extensions.logCs
import com.galrinex.sdk.extensions.beGone
import com.galrinex.sdk.extensions.beGoneIf
import com.galrinex.sdk.extensions.beInvisible
import com.galrinex.sdk.extensions.beVisible
import com.galrinex.sdk.extensions.beVisibleIf
import com.galrinex.sdk.extensions.fadeIn
import com.galrinex.sdk.extensions.fadeOut
import com.galrinex.sdk.extensions.isVisible
import com.galrinex.sdk.model.ChatMessage
import com.galrinex.sdk.ui.CallActivity
import com.galrinex.sdk.ui.CallLayout
import com.galrinex.sdk.ui.ChatView
import com.galrinex.sdk.ui.DragLayout
import com.galrinex.sdk.ui.RecyclerListView
import com.galrinex.sdk.ui.StaticLayout

class CallFragment : Fragment() {

    companion object {
        /**
         * These maps sit in the companion object, so every CallFragment instance shares them and
         * they outlive any single fragment; entries are keyed by channel.
         */
        private var participantLayouts: MutableMap<String, CallLayout> = HashMap()
        private var stripeLayouts: MutableMap<String, CallLayout> = HashMap()
    }

    private lateinit var activity: CallActivity

    private var chatLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var isFragmentVisible = false
    private var maximizedChannel = ""
    private var waInitialAddedOnStripe = false
    private var wasChatBottomMarginSet = false
    private val chatMessages = ArrayList<ChatMessage>()
    private val participantChannels = ArrayList<String>()
    private val screenSharingChannels = ArrayList<String>()
    private val muteStates = hashMapOf<String, Boolean>()

    private lateinit var dragLayout: DragLayout
    private lateinit var chatView: ChatView
    private var maximizedLayout: StaticLayout? = null

    private fun toggleChat() {
        // Chat cannot be opened or closed until the ICE connection is up.
        if (!CallActivity.iceConnected) return

        if (chatView.isVisible()) {
            returnFromChat()
        } else {
            goToChat()
        }

        // On tablet landscape the chat width changes, so the drag layout is pulled back inside the
        // new bounds.
        if (isTabletLandscape()) {
            dragLayout.checkBounds(false)
        }
    }

    private fun goToChat() {
        logCs("CallFragment goToChat")

        activity.checkProximitySensor()
        if (isTabletLandscape()) {
            // The sidebar takes a third of the screen width, e.g. 1920 pixels gives a 640-pixel
            // sidebar.
            view.findViewById<View>(R.id.chat_sidebar).layoutParams.width =
                    getMetrics(context!!).widthPixels / 3
            updateSidebarChatWidth(getMetrics(context!!).widthPixels / 3)
            getDragRenderer().toggleForceFit(true)
            getMaximizedRenderer().toggleForceFit(true)
            getMaximizedRenderer().requestLayout()
        } else {
            toggleMultipartyStripeVisibility(false)
            view.findViewById<RelativeLayout>(R.id.controlbar_layout).animate().alpha(0f)
            view.findViewById<ImageView>(R.id.controlbar_gradient).fadeOut()

            // The chat is shown here only once the bottom margin has been set; otherwise the
            // layout listener shows it after setBottomChatMargin.
            if (wasChatBottomMarginSet) {
                chatView.beVisible()
            }
        }

        activity.shouldHideUINext(isTabletLandscape())
        recheckCornerItems()

        view.findViewById<ImageView>(R.id.button_chat)
                .setImageResource(R.drawable.grv_ic_chat_active)
        view.findViewById<ImageView>(R.id.button_chat_pulse).clearAnimation()
        view.findViewById<ImageView>(R.id.button_chat_pulse).beInvisible()
        view.findViewById<ImageView>(R.id.button_chat).isActivated = true
        view.findViewById<FrameLayout>(R.id.call_inner_frame).isClickable = true

        dragLayout.recalculatePosition()

        view.findViewById<RecyclerListView>(R.id.chat_messages).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // kept so that returnFromChat can unregister this listener
                chatLayoutListener = this
                // Layout passes while the fragment is not visible leave the chat untouched.
                if (!isFragmentVisible) return

                val keyboardVisible = isKeyboardVisible()
                // chatView is either the transparent overlay or the sidebar chat, and each needs
                // different layout handling.
                if (chatView == view.findViewById<View>(R.id.chat_transparent)) {
                    view.findViewById<ImageView>(R.id.controlbar_call_report).fadeOut()
                    view.findViewById<View>(R.id.call_actions).beGoneIf(keyboardVisible)
                    activity.checkProximitySensor()
                } else {
                    view.findViewById<FrameLayout>(R.id.call_inner_frame).isClickable = keyboardVisible
                    // The maximized video fills the space the chat leaves, e.g. 1920 usable width
                    // minus 640 chat width gives 1280.
                    maximizedLayout!!.layoutParams.width =
                            getUsableScreenSize(context!!).x - chatView.width
                    getMaximizedRenderer().recheckScaleType()
                    updateSidebarChatWidth(chatView.width)

                    if (view.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder).isVisible()) {
                        view.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder).animate().x(getStripeX())
                    }
                }

                setBottomChatMargin()
                chatView.beVisible()
            }
        })
    }

    internal fun returnFromChat() {
        logCs("CallFragment returnFromChat")
        activity.showSystemUi()
        activity.hideKeyboard()
        chatView.beGone()
        activity.checkProximitySensor()
        updateSidebarChatWidth(0)

        if (isTabletLandscape()) {
            view.findViewById<View>(R.id.chat_sidebar).layoutParams.width = 0
            maximizedLayout!!.layoutParams.width =
                    getUsableScreenSize(context!!).x
            dragLayout.requestLayout()

            // Screen-sharing channels keep force-fit on, so their content stays fitted after the
            // sidebar closes.
            if (!screenSharingChannels.contains(maximizedChannel)) {
                getDragRenderer().toggleForceFit(false)
                getMaximizedRenderer().toggleForceFit(false)
            }

            getMaximizedRenderer().requestLayout()

            if (view.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder).isVisible()) {
                view.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder).animate().x(getStripeX())
            }
        } else {
            if (isMultiparty()) {
                toggleMultipartyStripeVisibility(true)
            }
        }

        dragLayout.recalculatePosition()
        recheckCornerItems()
        activity.shouldHideUINext(true)

        view.findViewById<ImageView>(R.id.button_chat)
                .setImageResource(R.drawable.grv_ic_chat)
        view.findViewById<ImageView>(R.id.button_chat).isActivated = false
        view.findViewById<ImageView>(R.id.button_chat_pulse).clearAnimation()
        view.findViewById<ImageView>(R.id.button_chat_pulse).beInvisible()
        view.findViewById<RelativeLayout>(R.id.controlbar_layout).animate().alpha(1f)
        view.findViewById<ImageView>(R.id.controlbar_gradient).fadeIn()
        view.findViewById<View>(R.id.call_actions).beVisible()

        // Unregisters the listener that goToChat added; chatLayoutListener holds it only after
        // that listener has run at least once.
        view.findViewById<RecyclerListView>(R.id.chat_messages).viewTreeObserver.removeOnGlobalLayoutListener(chatLayoutListener)

        view.findViewById<FrameLayout>(R.id.call_inner_frame).isClickable = false

        // The call report button comes back only for shuffle calls that are visible and connected.
        if (activity.isShuffleCall() && isFragmentVisible && CallActivity.iceConnected) {
            view.findViewById<ImageView>(R.id.controlbar_call_report).fadeIn()
        }
    }

    internal fun isTransparentChatVisible(): Boolean =
            chatView == view.findViewById<View>(R.id.chat_transparent) && chatView.isVisible()

    private fun toggleMultipartyStripeVisibility(show: Boolean) {
        view.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder).y = if (show) {
            getStripeY()
        } else {
            (getRealScreenSize(context!!).y * 2).toFloat()
        }

        view.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder).beVisibleIf(show)
    }

    internal fun remoteMediaStreamChanged(hasVideo: Boolean, channel: String) {
        if (channel !in participantChannels) return
        // In multiparty or recording calls layouts are keyed by the incoming channel; otherwise
        // the single layout is keyed by the non-sender channel.
        val channelString = if (isMultipartyOrRecording()) channel else getNonSenderChannel()

        // Throws if no participant layout exists for channelString, while the stripe layout is
        // optional.
        participantLayouts[channelString]!!.setHasVideo(hasVideo)
        stripeLayouts[channelString]?.setHasVideo(hasVideo)

        streamsChanged()

        if (hasVideo) grabAvatar(channelString)

        // The maximized layout tracks video state only when it shows a remote channel, not the
        // sender.
        if (channel == maximizedChannel && !isSenderMaximized()) {
            maximizedLayout!!.setHasVideo(hasVideo)
        }

        if (isMultiparty()) {
            // In multiparty mode the non-sender channel is added to the stripe only once;
            // waInitialAddedOnStripe stops it being added again on later stream changes.
            if (!waInitialAddedOnStripe) {
                val multipartyChannel = getNonSenderChannel()

                addLayoutToStripe(multipartyChannel)
                activity.peerController.updateStreamRenderer(multipartyChannel,
                        stripeLayouts[multipartyChannel]!!.getRenderer(), true)
                stripeLayouts[multipartyChannel]!!.toggleMutedIconVisibility(isMultiparty() && muteStates[multipartyChannel] == true)
                stripeLayouts[multipartyChannel]!!.findViewById<ImageView>(R.id.static_video_maximized_marker).beVisible()
                (stripeLayouts[multipartyChannel] as StaticLayout).stopProgressDots()
                waInitialAddedOnStripe = true
                getMaximizedRenderer().toggleForceFit(screenSharingChannels.contains(multipartyChannel))
            } else {
                if (channelString == maximizedChannel) {
                    // When the stripe and participant entries for this channel are the same
                    // layout, the stream goes to maximizedLayout instead of the stripe.
                    val targetLayout = if (stripeLayouts[channel] == participantLayouts[channel]) {
                        maximizedLayout
                    } else {
                        stripeLayouts[channel]
                    }

                    activity.peerController.updateStreamRenderer(channel, targetLayout!!.getRenderer(), true)
                }
            }
        }

        // Only StaticLayout stripe entries have progress dots to stop.
        if (isMultiparty() && stripeLayouts[channelString] is StaticLayout) {
            (stripeLayouts[channelString] as StaticLayout).stopProgressDots()
        }

        if (channelString == maximizedChannel) updateMaximizedRendererColor()
    }

    internal fun chatMessageReceived(chatMessage: ChatMessage) {
        chatMessages.add(chatMessage)
        chatView.handleMessage(chatMessage)
        // Every message is stored and passed to the chat view; the unread icon and pulse appear
        // only when chat is hidden.
        if (!isChatVisible()) {
            view.findViewById<ImageView>(R.id.button_chat)
                    .setImageResource(R.drawable.grv_ic_chat_unread)
            view.findViewById<ImageView>(R.id.button_chat_pulse).beVisible()
            view.findViewById<ImageView>(R.id.button_chat_pulse).startAnimation(
                    AnimationUtils.loadAnimation(context, R.anim.grv_chat_indicator_pulsing))
        }
    }

}
