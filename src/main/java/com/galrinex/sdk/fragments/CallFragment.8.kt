package com.galrinex.sdk.fragments

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.support.v4.app.Fragment
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.galrinex.sdk.R
import com.galrinex.sdk.dialogs.OutdatedProtocolVersionDialog
import com.galrinex.sdk.extensions.beGoneIf
import com.galrinex.sdk.extensions.beInvisible
import com.galrinex.sdk.extensions.beOpaqueIf
import com.galrinex.sdk.extensions.beVisibleIf
import com.galrinex.sdk.extensions.fadeIn
import com.galrinex.sdk.extensions.fadeInIf
import com.galrinex.sdk.extensions.fadeOut
import com.galrinex.sdk.extensions.getActivityMargin
import com.galrinex.sdk.extensions.getControlbarHeight
import com.galrinex.sdk.extensions.getNormalMargin
import com.galrinex.sdk.extensions.getStatusBarHeight
import com.galrinex.sdk.extensions.logCs
import com.galrinex.sdk.extensions.toast
import com.galrinex.sdk.model.FOCUSING
import com.galrinex.sdk.model.SENDER
import com.galrinex.sdk.model.TILED
import com.galrinex.sdk.model.response.ErrorResponse
import com.galrinex.sdk.model.response.GetStatusResult
import com.galrinex.sdk.model.response.UnavailabilityMessagingTokenResult
import com.galrinex.sdk.model.response.WebSocketMessage
import com.galrinex.sdk.ui.CallActivity
import com.galrinex.sdk.ui.CallLayout
import com.galrinex.sdk.ui.CallRecordingIndicator
import com.galrinex.sdk.ui.DragLayout
import com.galrinex.sdk.ui.StaticLayout

class CallFragment : Fragment() {
    companion object {
        /**
         * Companion fields are shared by every CallFragment instance and outlive any single one.
         */
        private var participantLayouts: MutableMap<String, CallLayout> = HashMap()
        private var isRecording = false
        private var areChannelsSplit = false
        private var stripeLayouts: MutableMap<String, CallLayout> = HashMap()
    }

    enum class Recording {
        DISABLED,
        ENABLED,       // not recording
        IN_PROGRESS,   // we've clicked on the record button, and are waiting for a callback
        ACTIVE,        // recording
        OVER_QUOTA,    // recording button is disabled
    }

    private lateinit var callActivity: CallActivity
    private lateinit var dragLayout: DragLayout
    private var ownChannel: String? = null // Will be null until we receive the get status callback.
    private var maximizedLayout: StaticLayout? = null
    /**
     * Empty until a channel is maximized; connection updates are skipped while it is empty.
     */
    private var maximizedChannel = ""

    /** Whether the UI is shown in fullscreen mode. */
    private var fullscreen = false

    private var recordingButtonState = Recording.DISABLED
    private var recordingIds = arrayOf<String>()

    private var isOurConnectionOK = true
    private var reconnectionTimeout = 15

    fun localCameraToggled(enabled: Boolean) {
        if (!enabled) dragLayout.beInvisible()
        getDragRenderer().beVisibleIf(enabled)
        dragLayout.findViewById<FrameLayout>(R.id.video_progress_dots_holder).beGoneIf(enabled)
        updateVideoView()
    }

    internal fun toggleDisableVideo() {
        val enabled = callActivity.peerController.videoCallEnabled
        // With video on and our own view maximized in a two-party call, the maximized view is
        // switched away from the sender first.
        if (enabled && isSenderMaximized() && !isMultiparty()) {
            val channel = getNonSenderChannel()
            toggleSelfie(channel)
        }
        // The sender layout is neither released nor re-initialized while any recording runs.
        if (!isRecording) {
            if (enabled) {
                releaseSenderLayout()
            } else {
                initSenderLayout()
            }
        }
        if (!enabled) {
            grabAvatar(SENDER)
        }
    }

    internal fun showOutdatedVersionDialog() {
        OutdatedProtocolVersionDialog(callActivity, fun(which: Int) {
            // Only choice 3 opens the store listing and disconnects; every other choice is just
            // forwarded to debugListener.
            if (which != 3) {
                CallActivity.debugListener?.notifyOutdatedProtocol(which)
                return
            }

            goToPlaystore()
            callActivity.disconnectWithoutBackgrounding()
        }
        )
    }

    private fun goToPlaystore() {
        val uri = Uri.parse("market://details?id=${callActivity.packageName}")
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    fun handleStartRecordingCallback(message: WebSocketMessage) {
        if (message.error == null) {
            recordingButtonState = Recording.ACTIVE
            // The result becomes the file name, e.g. a result of 42 gives "42.mp4".
            val filename = "${message.result}.mp4"
            CallActivity.eventsListener?.recordingFilename(filename)
        } else {
            RuntimeException("CallFragment start recording callback ${message.error}").logCs()
            handleStartRecordingError(message.error)
            // Re-notifies the listener from the current recordingIds, since the start attempt
            // changed nothing there.
            handleRecordingStateChange()
        }
        updateRecordingButtonState()
    }

    fun handleStopRecordingCallback(message: WebSocketMessage) {
        // A "not recording" error means there is nothing left to stop, so it is handled like
        // success.
        if (message.error == null || message.error.isNotRecording) {
            recordingButtonState = Recording.ENABLED
        } else {
            RuntimeException("CallFragment stop recording callback ${message.error}").logCs()
            // Any other failure restores ACTIVE so the user can try stopping again.
            recordingButtonState = Recording.ACTIVE
            handleRecordingStateChange()
        }
        updateRecordingButtonState()
    }

    private fun handleStartRecordingError(error: ErrorResponse) {
        "Received start recording error ${error.code}".logCs()
        if (error.isOverQuota) {
            callActivity.toast(R.string.grv_rec_quota_reached)
            recordingButtonState = Recording.OVER_QUOTA
        } else if (error.isAlreadyRecording) {
            recordingButtonState = Recording.ACTIVE
        } else if (error.isNotPro) {
            recordingButtonState = Recording.DISABLED
            view!!.findViewById<RelativeLayout>(R.id.controlbar_recording_holder_wrapper)
                    .beInvisible()
        } else if (error.isNotInCall) {
            recordingButtonState = Recording.DISABLED
            view!!.findViewById<RelativeLayout>(R.id.controlbar_recording_holder_wrapper)
                    .beInvisible()
        } else if (error.isInternalError) {
            recordingButtonState = Recording.ENABLED
        }
    }

    fun handleHangupCallback(message: WebSocketMessage) {
        if (message.error == null && message.result != null) {
            val resultString = message.result.toString()
            val resultObj = Gson().fromJson(resultString, UnavailabilityMessagingTokenResult::class.java)
            setupLeaveAMessage(resultObj.unavailabilityMessagingToken, isUnavailable = false)
        } else {
            RuntimeException("CallFragment hangup callback ${message.error}").logCs()
        }
    }

    private fun recordingClicked(recordingLayout: String) {
        // Clicks are ignored until ICE is connected and while a start or stop request is pending,
        // so only one request is ever outstanding. DISABLED matches no branch below and does
        // nothing.
        if (CallActivity.iceConnected && recordingButtonState != Recording.IN_PROGRESS) {
            "Recording button clicked in state ${recordingButtonState}".logCs()
            when (recordingButtonState) {
                Recording.OVER_QUOTA -> callActivity.toast(R.string.grv_rec_quota_reached)
                Recording.ACTIVE -> {
                    // State goes to IN_PROGRESS before sending so the button pulses and further
                    // clicks are dropped until the callback sets a final state.
                    recordingButtonState = Recording.IN_PROGRESS
                    updateRecordingButtonState()
                    callActivity.sendStopRecording()
                }
                Recording.ENABLED -> {
                    recordingButtonState = Recording.IN_PROGRESS
                    updateRecordingButtonState()
                    callActivity.sendStartRecording(recordingLayout)
                }
            }
        }
    }

    private fun updateRecordingIndicatorY() {
        // Both indicator views are placed a tiny margin below the top of the visible area.
        val newY = getTopY() + resources.getDimension(R.dimen.grv_tiny_margin)
        view!!.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator).animate()
                .y(newY)
        view!!.findViewById<TextView>(R.id.call_recording_indicator_description).animate()
                .y(newY)
    }

    fun toggleSDKRecording(enable: Boolean, recordingLayout: Int) {
        // recordingLayout == 0 means focusing, any other value means tiled
        val newLayout = when (recordingLayout) {
            0 -> FOCUSING
            else -> TILED
        }
        // Enabling acts only from ENABLED and disabling only from ACTIVE. Calls in any other state
        // are no-ops, so repeating them is harmless.
        when (enable) {
            true -> if (recordingButtonState == Recording.ENABLED) {
                recordingClicked(newLayout)
            }
            false -> if (recordingButtonState == Recording.ACTIVE) {
                recordingClicked(newLayout)
            }
        }
    }

    fun handleGetStatusCallback(message: WebSocketMessage) {
        if (message.error == null && message.result != null) {
            val resultString = message.result.toString()
            val resultObj = Gson().fromJson(resultString, GetStatusResult::class.java)
            ownChannel = resultObj.id
            reconnectionTimeout = resultObj.reconnectionTimeout
        } else {
            RuntimeException("CallFragment get status callback ${message.error}").logCs()
        }
    }

    /** Returns the top Y coordinate of the currently visible part of the activity. */
    private fun getTopY(): Float {
        return if (fullscreen) {
            context!!.getActivityMargin()
        } else {
            context!!.getStatusBarHeight().toFloat() + if (isTransparentChatVisible()) {
                context!!.getNormalMargin()
            } else {
                context!!.getControlbarHeight()
            }
        }
    }

    fun updateRecordingIds(ids: Array<String>?) {
        // A null list keeps the previous state; an empty list means nobody is recording.
        if (ids == null) return

        isRecording = ids.isNotEmpty()

        // Compares against the previous list, so recordingIds must be assigned only afterwards.
        // Going from [] to [a] plays the sound and fades the indicator in; going from [a, b] to
        // [a] changes nothing; going to [] fades it out.
        toggleRecordingIndicatorVisibility(ids.size > recordingIds.size)

        recordingIds = ids

        // Once set, nothing in this class clears areChannelsSplit again.
        if (isRecording) areChannelsSplit = true

        handleRecordingStateChange()
    }

    /**
     * Notifies the SDK user whether the local participant and the other side are recording.
     */
    private fun handleRecordingStateChange() {
        // False until the get status callback has set ownChannel.
        val isLocalRecording = recordingIds.contains(ownChannel)
        val isRemoteRecording = isOtherSideRecording()
        CallActivity.eventsListener?.recordingStateChanged(isLocalRecording, isRemoteRecording)
    }

    private fun isOtherSideRecording(): Boolean {
        return if (recordingIds.isNotEmpty()) {
            // Someone else records if there are two or more ids, or if the single id is not ours.
            // Examples: [own] gives false, [x] gives true, [own, x] gives true. While ownChannel
            // is still null, any single id counts as remote.
            recordingIds.size >= 2 || !recordingIds.contains(ownChannel)
        } else false
    }

    private fun toggleRecordingIndicatorVisibility(addNew: Boolean) {
        "Toggle recording indicator visibility. addNew? $addNew".logCs()
        if (addNew) {
            callActivity.playRecordingSound()
            view!!.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator)
                    .resetPulses()
            view!!.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator)
                    .fadeIn()
        } else if (!isRecording) {
            view!!.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator)
                    .fadeOut()
            view!!.findViewById<TextView>(R.id.call_recording_indicator_description)
                    .fadeOut()
        }
    }

    fun updateRecordingButtonState() {
        "Updating recording button state to ${recordingButtonState}".logCs()
        // Dimmed for DISABLED and OVER_QUOTA; IN_PROGRESS stays opaque and pulses instead.
        view!!.findViewById<RelativeLayout>(R.id.controlbar_recording_holder_wrapper).beOpaqueIf(!isRecordingButtonDisabled())
        view!!.findViewById<ImageView>(R.id.controlbar_recording_content).background =
                when (recordingButtonState) {
                    Recording.ACTIVE -> resources.getDrawable(R.drawable.grv_recording_content_square)
                    else -> resources.getDrawable(R.drawable.grv_recording_content_circle)
                }
        if (recordingButtonState == Recording.IN_PROGRESS) {
            view!!.findViewById<ImageView>(R.id.controlbar_recording_content).startAnimation(AnimationUtils.loadAnimation(context, R.anim.grv_recording_pulsing))
        } else {
            view!!.findViewById<ImageView>(R.id.controlbar_recording_content).clearAnimation()
        }
    }

    private fun isRecordingButtonDisabled(): Boolean {
        return recordingButtonState == Recording.DISABLED || recordingButtonState == Recording.OVER_QUOTA
    }

    fun updateRecordingSpaceState(state: String?) {
        // Only "full" has an effect; other values never re-enable the button.
        if (state == "full") {
            recordingButtonState = Recording.OVER_QUOTA
            updateRecordingButtonState()
        }
    }

    private fun releaseSenderLayout() {
        if (isMultiparty()) {
            // The maximized view is moved to another channel before the sender layout it shows is
            // released.
            if (isSenderMaximized()) {
                maximizeStaticLayout(getNonSenderChannel())
            }
        }
        // Throws if no SENDER layout has been registered.
        participantLayouts[SENDER]!!.release()
    }

    private fun initSenderLayout() {
        participantLayouts[SENDER]!!.initialize(callActivity, callActivity.rootEglBase!!.eglBaseContext, mirror = true)
    }

    private fun getLayoutChannel(layout: CallLayout): String {
        for ((channel, staticLayout) in participantLayouts) {
            if (staticLayout == layout) return channel
        }
        // An empty string means the layout belongs to no participant.
        return ""
    }

    /** Updates the layouts, the chat and the reconnection warning to the new socket connection status. */
    internal fun notifySocketConnectionStatusChanged(isConnectionOK: Boolean) {
        callActivity.runOnUiThread {
            // Skipped when the fragment is detached by the time this runs, or while no channel is
            // maximized; isOurConnectionOK is not updated then either.
            if (isAdded && maximizedChannel.isNotEmpty()) {
                isOurConnectionOK = isConnectionOK

                participantLayouts.forEach {
                    it.value.setHasConnection(isConnectionOK)
                }

                stripeLayouts.forEach {
                    it.value.setHasConnection(isConnectionOK)
                    val color = when (isConnectionOK) {
                        // Throws if a stripe channel has no entry in the participant colours.
                        true -> getParticipantColors()[it.key]!!
                        false -> getDarkAvatarColor()
                    }
                    it.value.findViewById<StaticLayout>(R.id.static_video_percent_layout).background =
                            ColorDrawable(color)
                }

                // The participant colour is used only when connected and the maximized view has no
                // video. A null maximizedLayout also falls through to the dark colour.
                val maximizedColor: Int = if (isConnectionOK && maximizedLayout?.hasVideo == false) {
                    getParticipantColors()[maximizedChannel]!!
                } else {
                    getDarkAvatarColor()
                }

                maximizedLayout?.findViewById<StaticLayout>(R.id.static_video_percent_layout)?.background = ColorDrawable(maximizedColor)

                maximizedLayout?.setHasConnection(isConnectionOK)

                if (!isSenderMaximized() || isMultiparty()) {
                    dragLayout.setHasConnection(isConnectionOK)
                }

                chatView.setConnectionStatus(isConnectionOK)
                toggleReconnectionWarning(isConnectionOK, isLocalConnection = true)

                view!!.findViewById<RelativeLayout>(R.id.call_reconnection_warning_holder).fadeInIf(!isConnectionOK)
            }
        }
    }
}
