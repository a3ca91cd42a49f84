package com.galrinex.sdk.fragments

import android.graphics.Matrix
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.beGone
import com.galrinex.sdk.extensions.beVisible
import com.galrinex.sdk.extensions.beVisibleIf
import com.galrinex.sdk.extensions.fadeIn
import com.galrinex.sdk.extensions.fadeOut
import com.galrinex.sdk.extensions.hideKeyboard
import com.galrinex.sdk.extensions.isVisible
import com.galrinex.sdk.model.FOCUSING
import com.galrinex.sdk.model.SENDER
import com.galrinex.sdk.ui.CallActivity
import com.galrinex.sdk.ui.CallLayout
import com.galrinex.sdk.ui.CallRecordingIndicator
import com.galrinex.sdk.ui.ChatView
import com.galrinex.sdk.ui.DragLayout
import com.galrinex.sdk.ui.FitRatioVideoRenderer
import com.galrinex.sdk.ui.StaticLayout
import com.galrinex.sdk.ui.WaitingView
import com.galrinex.sdk.utils.hardwareUtils.AppRTCAudioManager

class CallFragment: Fragment() {
    companion object {
        /**
         * Held in the companion object, so every CallFragment instance shares one map of layouts
         * keyed by channel.
         */
        private val participantLayouts: MutableMap<String, CallLayout> = HashMap()
    }

    private lateinit var activity: CallActivity
    private lateinit var chatView: ChatView
    private lateinit var dragLayout: DragLayout

    private var isChatDisabled: Boolean = false
    private var fullscreen: Boolean = true
    private var maximizedLayout: StaticLayout?=null
    private var shouldShowTopAd = false
    private var recordingButtonState: Recording? = null
    private var waitingView: WaitingView?=null
    private lateinit var callCode: String
    private lateinit var recordingIds: Array<String>
    private lateinit var participantChannels: ArrayList<String>
    private lateinit var muteStates: HashMap<String, Boolean>
    private val RECORDING_INDICATOR_FADEOUT_DELAY: Long = 2000

    internal fun getLocalRenderer(): FitRatioVideoRenderer {
        return getRendererForChannel(SENDER)
    }

    internal fun getRendererForChannel(channel: String): FitRatioVideoRenderer {
        // Throws if no layout has been registered for the channel, including SENDER.
        return participantLayouts[channel]!!.renderer
    }

    internal fun getDragRenderer(): FitRatioVideoRenderer {
        return dragLayout.renderer
    }

    internal fun isChatVisible(): Boolean {
        return chatView.isVisible()
    }

    // First participant channel that isn't the local sender, or "" if there is none
    internal fun getNonSenderChannel(): String = participantChannels.find { it != SENDER } ?: ""

    internal fun isTabletLandscapeChatVisible(): Boolean = isTabletLandscape() && chatView.isVisible()

    // On tablets in landscape the chat is shown in the sidebar
    private fun isTabletLandscape(): Boolean = chatView == view!!.findViewById<View>(R.id.chat_sidebar)

    private fun getMaximizedRenderer(): FitRatioVideoRenderer = maximizedLayout!!.renderer

    private fun initButtons() {
        view!!.findViewById<ImageView>(R.id.button_chat).setOnClickListener {
            // Every control here acts only when the actions layout is fully opaque, so taps while
            // it is hidden or mid-fade are ignored.
            if (view!!.findViewById<RelativeLayout>(R.id.actions_layout).alpha == 1f) toggleChat()
        }
        view!!.findViewById<ImageView>(R.id.button_call_disconnect).setOnClickListener {
            if (view!!.findViewById<RelativeLayout>(R.id.actions_layout).alpha == 1f) activity.disconnectIfAppropriate()
        }
        view!!.findViewById<ImageView>(R.id.controlbar_speaker).setOnClickListener {
            if (view!!.findViewById<RelativeLayout>(R.id.actions_layout).alpha == 1f) {
                activity.peerController.toggleSpeaker()
                activity.resetTimer()
            }
        }

        view!!.findViewById<ImageView>(R.id.button_disable_video_call).setOnClickListener {
            if (view!!.findViewById<RelativeLayout>(R.id.actions_layout).alpha == 1f) toggleCameraState()
        }
        view!!.findViewById<ImageView>(R.id.button_disable_microphone).setOnClickListener {
            if (view!!.findViewById<RelativeLayout>(R.id.actions_layout).alpha == 1f) toggleMute()
        }
        view!!.findViewById<ImageView>(R.id.controlbar_switch_camera).setOnClickListener {
            if (view!!.findViewById<RelativeLayout>(R.id.actions_layout).alpha == 1f) toggleFrontRearCamera()
        }
        view!!.findViewById<ImageView>(R.id.controlbar_lock).setOnClickListener {
            if (view!!.findViewById<RelativeLayout>(R.id.actions_layout).alpha == 1f) toggleRoomLock()
        }

        view!!.findViewById<RelativeLayout>(R.id.controlbar_recording_holder_wrapper).setOnClickListener {
            if (view!!.findViewById<RelativeLayout>(R.id.actions_layout).alpha == 1f) recordingClicked(FOCUSING)
        }

        view!!.findViewById<ImageView>(R.id.controlbar_call_report).setOnClickListener {
            // Shuffle calls set this button's alpha to 0.25, so taps do nothing until its alpha is
            // raised back to 1.
            if (view!!.findViewById<ImageView>(R.id.controlbar_call_report).alpha == 1f) {
                if (view!!.findViewById<RelativeLayout>(R.id.actions_layout).alpha == 1f) activity.reportCallClicked()
            }
        }

        view!!.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator).setOnClickListener {
            val description = view!!.findViewById<TextView>(R.id.call_recording_indicator_description)
            description.text = getRecordingIndicatorText()
            description.x = getRecordingDescriptionX()
            // The first tap fades the description in and schedules its fade-out after 2000 ms; a
            // tap while it shows fades it out at once.
            if (description.alpha == 0f) {
                description.fadeIn()
                description.postDelayed({ description.fadeOut() }, RECORDING_INDICATOR_FADEOUT_DELAY)
            } else description.fadeOut()
        }

        view!!.findViewById<FrameLayout>(R.id.call_inner_frame).setOnClickListener { activity.hideKeyboard() }
        // Must follow setOnClickListener, which makes the view clickable again.
        view!!.findViewById<FrameLayout>(R.id.call_inner_frame).isClickable = false

        view!!.findViewById<FrameLayout>(R.id.call_frame).setOnClickListener { activity.toggleCallControlViewVisibility() }

        // The speaker toggle only appears when there is more than one audio output to switch
        // between.
        view!!.findViewById<ImageView>(R.id.controlbar_speaker).beVisibleIf(activity.peerController.audioOutputsCount() > 1)

        if (activity.isShuffleCall) {
            view!!.findViewById<ImageView>(R.id.controlbar_call_report).beVisible()
            view!!.findViewById<ImageView>(R.id.controlbar_call_report).alpha = 0.25f
        }
    }

    internal fun toggleCameraState() {
        // When video is about to be turned on and audio is going to the earpiece, route it to the
        // speaker first.
        if (!activity.peerController.videoCallEnabled) {
            if (activity.peerController.currentAudioDevice() === AppRTCAudioManager.AudioDevice.EARPIECE) {
                activity.peerController.toggleSpeaker()
            }
        }
        activity.wasLocalCameraToggled = true
        activity.resetTimer()
        activity.onClickDisableVideo()
        checkKeepScreenOnState()
    }

    internal fun toggleFrontRearCamera() {
        activity.peerController.switchCamera(ToggleFrontRearCameraCallback())
        activity.resetTimer()
    }

    internal fun toggleMute() {
        // Read before enableAudio() so muteState holds the audio state from before the change; the
        // map entry below is taken after it.
        activity.muteState = activity.peerController.audioEnabled
        activity.peerController.enableAudio()
        activity.resetTimer()
        muteStates[SENDER] = !activity.peerController.audioEnabled
        checkDragLayoutMuteState()
    }

    internal fun disableChat() {
        view!!.findViewById<ImageView>(R.id.button_chat).beGone()
        isChatDisabled = true
    }

    internal fun fullscreenToggled(isFullscreen: Boolean) {
        // Views may already be gone once the activity is destroyed, so nothing is animated.
        if (activity.isDestroyed) return

        fullscreen = isFullscreen
        if (fullscreen) {
            view!!.findViewById<RelativeLayout>(R.id.actions_layout).fadeOut()
            view!!.findViewById<RelativeLayout>(R.id.controlbar_layout).fadeOut()
            view!!.findViewById<ImageView>(R.id.controlbar_gradient).fadeOut()
        } else {
            view!!.findViewById<RelativeLayout>(R.id.actions_layout).fadeIn()
            view!!.findViewById<RelativeLayout>(R.id.controlbar_layout).fadeIn()
            view!!.findViewById<ImageView>(R.id.controlbar_gradient).fadeIn()
        }
        dragLayout.toggleFullscreen(isFullscreen)
        updateRecordingIndicatorY()
        moveMultipartyCountdown()
        // The stripe is moved only while shown; a hidden stripe keeps its old position.
        if (view!!.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder).isVisible()) {
            view!!.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder)
                .animate().x(getStripeX()).y(getStripeY())
        }
    }

    internal fun handleIsUserPro(isPro: Boolean) {
        shouldShowTopAd = !isPro
        if (!isPro) tryShowAd()

        // Recording controls need an established ICE connection and are never shown on shuffle
        // calls.
        if (CallActivity.iceConnected && !activity.isShuffleCall) {
            view!!.findViewById<RelativeLayout>(R.id.controlbar_recording_holder_wrapper).beVisible()
        }
    }

    internal fun waitingReceived(partyColor: Int, callCode: String) {
        this.callCode = callCode
        assignUserColor(SENDER, partyColor)
        tryShowAd()
        waitReceived()
    }

    private fun waitReceived() {
        // The waiting view is created once, 500 ms after the wait message, and reused on later
        // calls.
        Handler().postDelayed({
            if (waitingView == null) {
                waitingView = getWaitingView()
            }
            waitingView!!.socketConnected()
        }, 500L)
    }

    internal fun ringingReceived() {
        // Expects the waiting view created in waitReceived; a ring arriving before that delay has
        // run throws here.
        waitingView!!.ringingStarted()
        activity.mediaPlayer?.start()
    }

    private fun getRecordingIndicatorText(): String {
        // Checked in order. Two or more recording ids mean both sides record. Otherwise the local
        // ACTIVE state means the local user is recording. Anything else is credited to the other
        // side.
        return getString(when {
            recordingIds.size >= 2 -> R.string.grv_rec_by_both
            recordingButtonState == Recording.ACTIVE -> R.string.grv_rec_by_me
            else -> R.string.grv_rec_by_other
        })
    }

    /**
     * Passed to switchCamera and run once the switch completes.
     */
    private inner class ToggleFrontRearCameraCallback : () -> Unit {
        override fun invoke() {
            // Mirror the local preview after the camera switch
            val matrix = Matrix().apply { this.preScale(-1f, 1f) }
            // The drag renderer is left untouched on shuffle calls; the local renderer is always
            // updated.
            if (!activity.isShuffleCall) dragLayout.renderer.rendererEvents.matrix = matrix
            getLocalRenderer().rendererEvents.matrix = matrix
        }
    }

    enum class Recording {
        DISABLED,
        ENABLED,
        IN_PROGRESS,
        ACTIVE,
        OVER_QUOTA
    }
}
