package com.galrinex.sdk.fragments

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.graphics.ColorUtils
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.beGone
import com.galrinex.sdk.extensions.beGoneIf
import com.galrinex.sdk.extensions.beVisibleIf
import com.galrinex.sdk.extensions.fadeOut
import com.galrinex.sdk.extensions.logCs
import com.galrinex.sdk.model.ChatAvatar
import com.galrinex.sdk.model.SENDER
import com.galrinex.sdk.model.connection.SignalingParameters
import com.galrinex.sdk.model.response.WebSocketMessage
import com.galrinex.sdk.ui.CallActivity
import com.galrinex.sdk.ui.CallLayout
import com.galrinex.sdk.ui.DragLayout
import com.galrinex.sdk.ui.StaticLayout
import com.galrinex.sdk.ui.WaitingView
import org.webrtc.EglRenderer

class CallFragment : Fragment() {

    private lateinit var activity: CallActivity
    private lateinit var dragLayout: DragLayout
    private var isChatDisabled: Boolean = false
    private var maximizedLayout: StaticLayout? = null
    private var waitingView: WaitingView? = null

    private val AVATAR_GRAB_DELAY: Long

    // Avatars by channel.
    private var participantAvatars = HashMap<String, ChatAvatar>()
    private var participantColors = HashMap<String, Int>()
    private var maximizedChannel: String = ""
    private var participantChannels = ArrayList<String>()
    // Channels that share their screen.
    private var screenSharingChannels = ArrayList<String>()
    private var muteStates = HashMap<String, Boolean>()
    private var isOurConnectionOK: Boolean = false

    private val darkAvatarColor: Int
        get() = resources.getColor(R.color.grv_transparent_black)

    private fun grabAvatar(channel: String) {
        logCs("CallFragment grab avatar of channel " + channel)

        if (isChatDisabled) return

        // Only an image avatar stops the grab; any other avatar is replaced by a snapshot.
        if (participantAvatars.containsKey(channel)) {
            // The channel already has an image avatar.
            if (participantAvatars[channel]!!.isImage) return
        }

        Handler().postDelayed({
            // The channel may have left during the delay, and takeRendererSnapshot requires its
            // layout to exist.
            if (activity.isDestroyed || !participantLayouts.containsKey(channel)) return@postDelayed
            takeRendererSnapshot(channel)
        }, AVATAR_GRAB_DELAY)
    }

    /**
     * @param channel from which the snapshot is taken.
     */
    private fun takeRendererSnapshot(channel: String) {
        logCs("CallFragment take renderer snapshot of channel " + channel)
        val layout = participantLayouts[channel]!!
        val renderer = layout.renderer
        if (layout.hasVideo) {
            // A scale of 1f delivers the frame at full size; cropping and scaling happen in
            // getRoundedAvatar.
            renderer.addFrameListener(object : EglRenderer.FrameListener {
                override fun onFrame(frame: Bitmap) {
                    val avatar = getRoundedAvatar(frame)
                    // onFrame runs on the renderer's thread. Posting moves the map write onto the
                    // view's queue.
                    renderer.post { participantAvatars[channel] = ChatAvatar(avatar) }
                }
            }, 1f)
        }
    }

    internal fun getRoundedAvatar(bitmap: Bitmap): Drawable {
        val min = Math.min(bitmap.width, bitmap.height)
        // Makes bitmap quadratic, crops using x and y of center point.
        val bitmap1 = Bitmap.createBitmap(bitmap, (bitmap.width - min) / 2, (bitmap.height - min) / 2, min,
                min, null, false)

        // Finally scale it to avatar size.
        val i = resources.getDimension(R.dimen.grv_chat_avatar_size).toInt()
        val bitmap2 = Bitmap.createScaledBitmap(bitmap1, i, i, false)

        val drawable1 = RoundedBitmapDrawableFactory.create(resources, bitmap2)
        drawable1.isCircular = true
        return drawable1
    }

    internal fun assignUserColor(channel: String, partyColor: Int) {
        logCs("CallFragment assign user color channel $channel, partyColor $partyColor")
        // A channel keeps its first colour. Later calls with another partyColor are ignored.
        if (!participantColors.containsKey(channel)) {
            // Hue moves by 65 degrees for every party order.
            val darkColor = ColorUtils.HSLToColor(floatArrayOf(((partyColor - 1) * 65 % 360).toFloat(), 0.5f, 0.5f))
            // 183 of 255 alpha makes the colour about 72% opaque.
            val paleColor = ColorUtils.setAlphaComponent(darkColor, 183)
            participantColors[channel] = paleColor
        }
    }

    internal fun updatePreviews() {
        logCs("CallFragment updatePreviews")
        for (channel in participantChannels) {
            activity.peerController.updateStreamRenderer(channel, getRendererForChannel(channel), isMultiparty)
        }

        for ((key, value) in muteStates) {
            var layout: CallLayout? = participantLayouts[key]
            if (layout != null) layout.toggleMutedIconVisibility(isMultiparty && value)

            layout = stripeLayouts[key]
            if (layout != null) layout.toggleMutedIconVisibility(isMultiparty && value)
        }
        checkDragLayoutMuteState()

        streamsChanged()

        if (waitingView != null) {
            // When waitingView is set, maximizedLayout must be non-null here.
            waitingView!!.beGoneIf(activity.isCallEstablished || maximizedLayout!!.hasVideo)
        }

        // Read all four values before updating, because each renderer takes the other's
        // orientation and force-fit. Updating one first would feed the new value into the other.
        val forceFit = dragRenderer.forceFit
        val forceFit1 = maximizedRenderer.forceFit
        val streamOrientation = dragRenderer.streamOrientation
        dragRenderer.updateScaleType(maximizedRenderer.streamOrientation)
        maximizedRenderer.updateScaleType(streamOrientation)
        maximizedRenderer.toggleForceFit(forceFit)
        dragRenderer.toggleForceFit(forceFit1)
    }

    /**
     * Shows the drag layout's mute icon when the sender is muted in multiparty,
     * otherwise when the channel shown in the drag layout is muted.
     */
    private fun checkDragLayoutMuteState() {
        var hasTurnedOrHasMuted = false
        for ((key, value) in participantLayouts) {
            // In multiparty, a muted sender shows the icon whatever channel the drag layout holds.
            if (isMultiparty && muteStates[SENDER] == true) {
                dragLayout.toggleMutedIconVisibility(true)
                hasTurnedOrHasMuted = true
            }
            if (value == dragLayout && !hasTurnedOrHasMuted) {
                val isCurrentChannelMute = muteStates[key] == true
                dragLayout.toggleMutedIconVisibility(isCurrentChannelMute)
                hasTurnedOrHasMuted = true
            }
        }

        // With no entry in participantLayouts, the loop never runs and the icon is hidden.
        if (!hasTurnedOrHasMuted) dragLayout.toggleMutedIconVisibility(false)
    }

    /**
     * Moves [newMaximizedChannel] into the maximized layout and the current maximized channel
     * into the drag layout or, in multiparty, back to its stripe layout.
     */
    private fun toggleSelfie(newMaximizedChannel: String) {
        // In multiparty, nothing is swapped while the sender is maximized or when the maximized
        // channel has no stripe layout.
        if (isSenderMaximized && isMultiparty) return
        if (isMultiparty && stripeLayouts[maximizedChannel] == null) return

        logCs("Toggle selfie to $newMaximizedChannel from $maximizedChannel")
        releaseMaximizedRenderer()
        // Read the video and connection flags before the layouts are reassigned. The flags then
        // follow the channel into its new layout instead of staying with the view.
        val hasVideo = participantLayouts[newMaximizedChannel]!!.hasVideo
        val hasVideo1 = maximizedLayout!!.hasVideo
        val hasConnection = participantLayouts[newMaximizedChannel]!!.hasConnection
        val hasConnection1 = maximizedLayout!!.hasConnection
        if (!isMultiparty) {
            participantLayouts[maximizedChannel] = dragLayout
            participantLayouts[maximizedChannel]!!.hasVideo = hasVideo1
            participantLayouts[maximizedChannel]!!.hasConnection = hasConnection1
        } else {
            // An empty maximizedChannel means no channel is maximized yet, so there is nothing to
            // send back.
            if (maximizedChannel.length > 0) {
                val swap = stripeLayouts[maximizedChannel]!!
                participantLayouts[maximizedChannel] = swap
                markMaximizedDraglayout(true)
            }
        }

        val isOurConnectionOKInMultiparty = isMultiparty && isOurConnectionOK
        if (isOurConnectionOKInMultiparty) {
            val warning = view!!.findViewById<RelativeLayout>(R.id.call_reconnection_warning_holder)
            warning.fadeOut()
        }

        maximizedChannel = newMaximizedChannel
        participantLayouts[newMaximizedChannel] = maximizedLayout!!
        participantLayouts[newMaximizedChannel]!!.hasVideo = hasVideo
        participantLayouts[newMaximizedChannel]!!.hasConnection = hasConnection

        // Mark the layout that shows the local stream.
        for ((key, participantLayout) in participantLayouts) {
            participantLayout.setContainsLocalStream(key == SENDER)
        }
        if (!isMultiparty) {
            if (isSenderMaximized) {
                setDarkMaximizedBackground()
            } else if (activity.isCallEstablished) {
                if (maximizedLayout!!.hasVideo) {
                    setDarkMaximizedBackground()
                } else {
                    // participantColors must already hold this channel, which connectedToRoom sets
                    // before the layout is used.
                    val color = if (maximizedLayout!!.hasConnection) participantColors[newMaximizedChannel]!! else darkAvatarColor
                    val maximizedPercentLayout = maximizedLayout!!.findViewById<StaticLayout>(R.id.static_video_percent_layout)
                    maximizedPercentLayout.background = ColorDrawable(color)
                }
            }
        }

        updatePreviews()

        // The local stream is never force-fit. Screen-sharing streams are fitted so the whole
        // screen stays visible.
        maximizedRenderer.toggleForceFit(if (isSenderMaximized) false else screenSharingChannels.contains(maximizedChannel))
        maximizedRenderer.setFill()

        for ((_, staticLayout) in stripeLayouts) {
            val maximizedMarker = staticLayout.findViewById<ImageView>(R.id.static_video_maximized_marker)
            maximizedMarker.beGone()
        }
    }

    private fun setDarkMaximizedBackground() {
        val maximizedPercentLayout = maximizedLayout!!.findViewById<StaticLayout>(R.id.static_video_percent_layout)
        maximizedPercentLayout.background = ColorDrawable(darkAvatarColor)
    }

    /**
     * @param mark whether the background of the drag layout's surface frame is shown.
     */
    private fun markMaximizedDraglayout(mark: Boolean) {
        val maximizedSurfaceFrame = dragLayout.findViewById<FrameLayout>(R.id.video_surface_renderer_frame)
        val background = maximizedSurfaceFrame.background
        // 255 shows the background fully and 0 hides it.
        background.alpha = if (mark) 255 else 0
    }

    /**
     * Refreshes the drag layout, its progress dots and the mirrors after the streams changed.
     */
    private fun streamsChanged() {
        if (activity.isDestroyed) return

        checkKeepScreenOnState()
        dragLayout.setupElements()
        val videoProgressWrapper = dragLayout.findViewById<FrameLayout>(R.id.video_progress_dots_holder)
        videoProgressWrapper.beVisibleIf(!activity.isCallEstablished && !dragLayout.hasVideo
                && isSenderMaximized)

        handleMirrors()
    }

    internal fun updateMuteState(message: WebSocketMessage) {
        val channel: String
        // In one-to-one calls the message's channel is not read; the only other party is assumed.
        if (isMultiparty) channel = message.channel!! else channel = nonSenderChannel
        val muted = message.muted!!

        // The state is stored even without a layout, so updatePreviews can apply it later.
        muteStates[channel] = muted
        var layout: CallLayout? = participantLayouts[channel]
        if (layout != null) layout.toggleMutedIconVisibility(isMultiparty && muted)

        layout = stripeLayouts[channel]
        if (layout != null) layout.toggleMutedIconVisibility(isMultiparty && muted)
        checkDragLayoutMuteState()
    }

    internal fun connectedToRoom(params: SignalingParameters) {
        waitingView?.connectedToRoom()
        val channel = params.channel

        logCs("CallFragment connectedToRoom " + channel + ", participants count before " + participantChannels.size)

        if (channel.length > 0) {
            // With two channels present and the sender maximized, the other party is maximized
            // before a third one joins.
            if (participantChannels.size == 2 && isSenderMaximized) toggleSelfie(nonSenderChannel)

            participantChannels.add(channel)
            assignUserColor(channel, params.partyOrder)
            // After the call is established a newcomer gets a stripe layout. Before that it takes
            // over the placeholder stored under "".
            if (activity.isCallEstablished) {
                addLayoutToStripe(channel)
                areChannelsSplit = true
            } else {
                fillReceiverChannel(channel)
            }

            // The first channel to join before the call is established becomes the maximized one.
            if (!activity.isCallEstablished && maximizedChannel.length == 0) {
                maximizedChannel = channel
                updateMaximizedRendererColor()
            }
        }
    }

    // Hands the layout stored under the empty channel key over to the joined channel.
    private fun fillReceiverChannel(channel: String) {
        // reversed() works on a copy of the keys, so removing an entry inside the loop does not
        // disturb the iteration. A map holds at most one "" key, so at most one layout is moved.
        for (currentChannel in participantLayouts.keys.reversed()) {
            if (currentChannel.length == 0) {
                logCs("CallFragment filling receiver participant channel " + channel)
                val participantLayout = participantLayouts.remove("")
                participantLayouts[channel] = participantLayout!!
            }
        }
    }

    /**
     * These maps and the flag belong to the class, not the instance. A recreated fragment
     * therefore sees the layouts of the previous one.
     */
    companion object {
        private var areChannelsSplit: Boolean = false
        private var participantLayouts: MutableMap<String, CallLayout> = HashMap()
        private var stripeLayouts: MutableMap<String, CallLayout> = HashMap()
    }
}
