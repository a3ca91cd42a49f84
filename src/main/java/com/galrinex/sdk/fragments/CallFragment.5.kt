package com.galrinex.sdk.fragments

import android.graphics.drawable.ColorDrawable
import android.support.v4.app.Fragment
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.beGone
import com.galrinex.sdk.extensions.beInvisible
import com.galrinex.sdk.extensions.beVisible
import com.galrinex.sdk.extensions.beVisibleIf
import com.galrinex.sdk.extensions.fadeInIf
import com.galrinex.sdk.extensions.formatTime
import com.galrinex.sdk.extensions.isVisible
import com.galrinex.sdk.extensions.logCs
import com.galrinex.sdk.model.SENDER
import com.galrinex.sdk.ui.CallActivity
import com.galrinex.sdk.ui.CallLayout
import com.galrinex.sdk.ui.DragLayout
import com.galrinex.sdk.ui.ProgressDots
import com.galrinex.sdk.ui.StaticLayout
import com.galrinex.sdk.ui.WaitingView

class CallFragment : Fragment() {
    companion object {
        /**
         * Kept in the companion object, so these maps are shared by every instance of the
         * fragment.
         */
        private var participantLayouts: MutableMap<String, CallLayout> = HashMap()
        private var stripeLayouts: MutableMap<String, CallLayout> = HashMap()
    }

    private lateinit var dragLayout: DragLayout
    private var maximizedChannel = ""
    private var screenSharingChannels = ArrayList<String>()
    private var callCode = ""

    private var isRoomLocked = false

    private var maximizedLayout: StaticLayout? = null

    internal lateinit var activity: CallActivity
    private var participantColors = HashMap<String, Int>()
    private var muteStates = HashMap<String, Boolean>()
    private var waitingView: WaitingView? = null
    private var isOurConnectionOK = false
    internal var disconnectedIds = HashSet<String>()
    enum class MultipartyCountdown {
        HIDDEN,
        SHOWN,
        TICKING
    }
    private var multipartyCountdownStatus = MultipartyCountdown.HIDDEN

    fun checkKeepScreenOnState() {
        val isAnyoneInCall = participantLayouts.values.any { it.hasVideo } || stripeLayouts.values.any { it.hasVideo }
        // Screen stays on while video is shown, a video call is enabled or a shuffle call is still waiting
        view!!.findViewById<FrameLayout>(R.id.call_frame)?.keepScreenOn = isAnyoneInCall || activity.peerController.videoCallEnabled || (activity.isShuffleCall() && waitingView!!.isVisible())
    }

    internal fun callConnected() {
        // Views may already be gone once the activity is destroyed, so nothing is updated.
        if (activity.isDestroyed) {
            return
        }

        checkKeepScreenOnState()
        updateVideoView()

        updateDuration(0)
        checkCallDurationVisibility()
        hideAd()

        // The lock moves left only for locked direct-code calls.
        if (activity.isDirectCode() && isRoomLocked) {
            moveRoomLockLeft()
        }

        view!!.findViewById<RelativeLayout>(R.id.controlbar_recording_holder_wrapper).beVisibleIf(activity.isUserPro() && !activity.isShuffleCall())
        view!!.findViewById<RelativeLayout>(R.id.controlbar_left_holder).beVisibleIf(!activity.isShuffleCall() && activity.isOurApp())

        if (activity.isShuffleCall()) {
            view!!.findViewById<ImageView>(R.id.controlbar_call_report).alpha = 1f
        }

        updateCodeText()

        setupInterstitialAd()

        waitingView?.beGone()
        view!!.findViewById<ImageView>(R.id.button_chat).alpha = 1f
        maximizedLayout!!.findViewById<ImageView>(R.id.static_video_placeholder).beVisible()

        // The stripe shows only if it has participants and the transparent chat is not visible.
        if (!isTransparentChatVisible() && stripeLayouts.isNotEmpty()) {
            view!!.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder).beVisible()
        }
    }

    internal fun callJoined(partyColor: Int, callCode: String, directCode: String) {
        this.callCode = callCode
        updateCodeText()

        assignUserColor(SENDER, partyColor)

        waitingView?.beGone()

        if (directCode.isNotEmpty()) {
            setupCalleeBranding(directCode)
        }
    }

    internal fun updateDuration(seconds: Int) {
        view!!.findViewById<TextView>(R.id.controlbar_call_duration)?.text = formatTime(seconds)

        // A SHOWN countdown starts on the next duration tick.
        if (multipartyCountdownStatus == MultipartyCountdown.SHOWN) {
            startMultipartyCountdown()
        }
    }

    private fun updateCodeText() {
        view!!.findViewById<TextView>(R.id.controlbar_code).text = String.format(getString(R.string.grv_call_code_placeholder), callCode)
    }

    private fun moveRoomLockLeft() {
        view!!.findViewById<ImageView>(R.id.controlbar_lock).beInvisible()
        // The lock is hidden, moved to x = 0 in 1 ms, and shown again only when the move ends, so
        // the jump is not seen.
        view!!.findViewById<ImageView>(R.id.controlbar_lock).animate().setDuration(1).x(0f).withEndAction {
            view!!.findViewById<ImageView>(R.id.controlbar_lock).beVisible()
        }
    }

    private fun handleMirrors() {
        for ((key, value) in participantLayouts) {
            // Only the local stream is mirrored, and only while the front camera is in use.
            value.renderer.setMirror(key == SENDER && activity.peerController.isFrontCamera())
        }

        if (isMultiparty()) {
            // In multiparty calls dragLayout's renderer follows the front camera setting as well.
            dragLayout.renderer.setMirror(activity.peerController.isFrontCamera())
        }
    }

    private fun isSenderMaximized() = maximizedChannel == SENDER

    private fun addLayoutToStripe(channel: String) : CallLayout {
        logCs("CallFragment adding layout to stripe, channel $channel")

        val participantLayout = activity.layoutInflater.inflate(R.layout.grv_static_renderer_layout, view!!.findViewById<LinearLayout>(R.id.call_multiparty_stripe), false) as StaticLayout
        participantLayout.setIsOnStripe()
        val stripeHolder = view!!.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder)
        stripeHolder.findViewById<LinearLayout>(R.id.call_multiparty_stripe).addView(participantLayout)

        // The scroll waits for a layout pass because participantLayout.left has no value until the
        // stripe is laid out.
        stripeHolder.findViewById<LinearLayout>(R.id.call_multiparty_stripe).viewTreeObserver.addOnGlobalLayoutListener {
            stripeHolder.smoothScrollTo(participantLayout.left, 0)
        }

        logCs("CallFragment filling participantLayout $channel with $participantLayout")
        participantLayouts[channel] = participantLayout
        stripeLayouts[channel] = participantLayout

        participantLayout.initialize(activity, activity.rootEglBase!!.eglBaseContext, false)
        participantLayout.setOnClickListener { maximizeStaticLayout(channel) }
        participantLayout.toggleMutedIconVisibility(isMultiparty() && muteStates[channel] == true)

        val placeholderLayout = participantLayout.findViewById<StaticLayout>(R.id.static_video_percent_layout)!!
        // Connected participants need an entry in participantColors; unconnected ones get the dark
        // avatar color.
        val placeholderColor = if (placeholderLayout.hasConnection) participantColors[channel]!! else getDarkAvatarColor()
        participantLayout.findViewById<StaticLayout>(R.id.static_video_percent_layout)!!.background = ColorDrawable(placeholderColor)
        // The color starts fully transparent.
        participantLayout.findViewById<StaticLayout>(R.id.static_video_percent_layout)!!.background.alpha = 0
        participantLayout.findViewById<ProgressDots>(R.id.static_video_progress_dots)!!.startProgress()

        return participantLayout
    }

    private fun maximizeStaticLayout(channel: String) {
        logCs("CallFragment maximize static layout $channel")

        if (channel == maximizedChannel) {
            return
        }

        val wasSenderMaximized = isSenderMaximized()
        // Only swap when the current maximized view is the sender or a stripe layout, so an empty
        // or unknown maximizedChannel stops here.
        if (!wasSenderMaximized && !stripeLayouts.containsKey(maximizedChannel)) {
            return
        }

        if (isOurConnectionOK) {
            view!!.findViewById<RelativeLayout>(R.id.call_reconnection_warning_holder).fadeInIf(disconnectedIds.contains(channel))
        }

        // Captured before maximizedChannel is overwritten; it is needed below to point the old
        // channel back at its own layout.
        val oldMaximizedChannel = maximizedChannel
        // If the sender was maximized, its entry pointed at maximizedLayout; it goes back to the
        // draggable preview first.
        participantLayouts[SENDER] = dragLayout

        // The old stream is released from the maximized renderer before the new channel's stream
        // is bound to it.
        releaseMaximizedRenderer()
        activity.peerController.updateStreamRenderer(channel, getMaximizedRenderer(), true)

        maximizedChannel = channel
        participantLayouts[maximizedChannel] = maximizedLayout!!
        // The channel must be on the stripe; its video and connection state is copied to the
        // maximized layout.
        maximizedLayout!!.hasVideo = stripeLayouts[channel]!!.hasVideo
        maximizedLayout!!.hasConnection = stripeLayouts[channel]!!.hasConnection
        maximizedLayout!!.containsLocalStream = false

        updateMaximizedRendererColor()

        if (oldMaximizedChannel.isNotEmpty()) {
            // The previous channel returns to its own layout: the sender to dragLayout, anyone
            // else to its stripe entry.
            participantLayouts[oldMaximizedChannel] = if (oldMaximizedChannel == SENDER) dragLayout else stripeLayouts[oldMaximizedChannel]!!
        }

        handleMirrors()

        for ((key, value) in stripeLayouts) {
            value.findViewById<ImageView>(R.id.static_video_maximized_marker).beVisibleIf(key == channel)
        }
        markMaximizedDraglayout(false)

        // Force fit is on only while the maximized channel is screen sharing.
        getMaximizedRenderer().toggleForceFit(screenSharingChannels.contains(maximizedChannel))
    }

    private fun releaseMaximizedRenderer() {
        logCs("CallFragment releasing maximized renderer")
        activity.peerController.releasePeerConnectionRenderer(getReceiverPeerConnectionChannel(maximizedChannel), getMaximizedRenderer())
    }
}
