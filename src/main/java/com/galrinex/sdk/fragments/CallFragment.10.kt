package com.galrinex.sdk.fragments

import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.beInvisible
import com.galrinex.sdk.extensions.fadeIn
import com.galrinex.sdk.extensions.fadeOut
import com.galrinex.sdk.extensions.logCs
import com.galrinex.sdk.model.ChatMessage
import com.galrinex.sdk.model.SENDER
import com.galrinex.sdk.model.response.WebSocketMessage
import com.galrinex.sdk.ui.CallActivity
import com.galrinex.sdk.ui.CallLayout
import com.galrinex.sdk.ui.ChatView
import com.galrinex.sdk.ui.DragLayout
import com.galrinex.sdk.ui.LeaveAMessageView
import com.galrinex.sdk.ui.ProgressDots
import com.galrinex.sdk.ui.StaticLayout
import com.galrinex.sdk.ui.WaitingView

class CallFragment : Fragment() {

  private lateinit var activity: CallActivity
  private lateinit var chatView: ChatView
  private lateinit var dragLayout: DragLayout
  private var isFragmentVisible: Boolean = false
  private var maximizedLayout: StaticLayout? = null
  private var waitingView: WaitingView? = null
  private var chatMessages = arrayListOf<ChatMessage>()
  private var maximizedChannel: String? = null
  private var participantChannels = arrayListOf<String>()
  private var disconnectedIds = hashSetOf<String>()
  private var isOurConnectionOK: Boolean = false

  internal fun sendChatMessage(chatMessage: ChatMessage) {
    chatMessages.add(chatMessage)
    activity.sendChatMessage(chatMessage)
  }

  override fun onPause() {
    super.onPause()
    if (isFragmentVisible) {
      dragLayout.findViewById<ProgressDots>(R.id.video_progress_dots).stopProgress()
    }
  }

  /**
   * Returns the older of two dotted versions, compared part by part as strings. An empty oldest
   * yields protocolVersion. Example: "1.2" vs "1.3" gives "1.2"; equal parts give protocolVersion.
   */
  fun getOlderProtocolVersion(oldest: String, protocolVersion: String): String {
    if (oldest.isEmpty()) return protocolVersion

    val oldestParts = oldest.split(".")
    val versionParts = protocolVersion.split(".")
    // Parts of oldest beyond the length of protocolVersion are ignored.
    oldestParts.forEachIndexed { index, part ->
      if (versionParts.size > index) {
        if (part < versionParts[index]) return oldest
        if (part > versionParts[index]) return protocolVersion
      }
    }
    return protocolVersion
  }

  internal fun setupLeaveAMessage(token: String?, isUnavailable: Boolean) {
    logCs("CallFragment setupLeaveAMessage")
    // After inflation the ViewStub leaves the hierarchy, so this lookup returning null keeps the
    // message view from being inflated twice.
    if (token != null && token.isNotEmpty() && !activity.isDestroyed
        && view!!.findViewById<ViewStub>(R.id.leave_message_stub) != null) {
      activity.removeUiFlags()
      view!!.findViewById<ViewStub>(R.id.leave_message_stub).inflate()
      view!!.findViewById<LeaveAMessageView>(R.id.leave_message)
          .updateCalleeName(activity.callConnectionParameters?.directCode, isUnavailable)
      view!!.findViewById<LeaveAMessageView>(R.id.leave_message).setToken(token)
      activity.scheduleEndSound()
      localRenderer.release()
      beInvisible(dragLayout)
      return
    }

    // Without a token no message can be left, so the call is simply ended
    activity.disconnectWithoutBackgrounding()
  }

  internal fun connectionBroke(id: String) = remoteProblemStarted(id)

  internal fun reconnected(id: String) {
    remoteProblemStopped(id)
  }

  // The alert itself is shown after a one-second delay
  internal fun remoteProblemStarted(id: String) {
    // Ids are only counted as disconnected while the fragment is attached and ICE is connected.
    if (isAdded) if (CallActivity.iceConnected) disconnectedIds.add(id)

    // The alert is shown later, so showRemoteProblems checks isAdded and iceConnected again.
    Handler().postDelayed({ showRemoteProblems(id) }, 1000)
  }

  /**
   * The reconnection warning holder fades in only when the affected channel is the maximized one.
   */
  private fun showRemoteProblems(id: String) {
    if (!isAdded || !CallActivity.iceConnected) return

    participantLayouts[id]?.setHasConnection(false)
    stripeLayouts[id]?.setHasConnection(false)
    stripeLayouts[id]?.findViewById<StaticLayout>(R.id.static_video_percent_layout)
        ?.setBackground(ColorDrawable(getDarkAvatarColor()))

    if (!isMultiparty()) {
      dragLayout.setHasConnection(false)
      chatView.setConnectionStatus(false)
    }

    toggleReconnectionWarning(isConnectionOK = false, isLocalConnection = false)

    if (maximizedChannel == id) {
      maximizedLayout?.setHasConnection(false)
      maximizedLayout?.findViewById<StaticLayout>(R.id.static_video_percent_layout)?.setBackground(
          ColorDrawable(getDarkAvatarColor()))
      fadeIn(view!!.findViewById<RelativeLayout>(R.id.call_reconnection_warning_holder))
    }
  }

  //basically, this removes the alert from video
  internal fun remoteProblemStopped(id: String) {
    // Layout and view changes run on the UI thread whatever thread calls this.
    activity.runOnUiThread {
      if (!isAdded || !CallActivity.iceConnected) return@runOnUiThread

      disconnectedIds.remove(id)
      participantLayouts[id]?.setHasConnection(true)
      if (participantLayouts[id] == maximizedLayout && maximizedLayout?.hasVideo == false) {
        participantLayouts[id]?.findViewById<StaticLayout?>(R.id.static_video_percent_layout)
            ?.setBackground(ColorDrawable(participantColors[id]!!))
      }

      stripeLayouts[id]?.setHasConnection(true)
      stripeLayouts[id]?.findViewById<StaticLayout?>(R.id.static_video_percent_layout)
          ?.setBackground(ColorDrawable(participantColors[id]!!))

      // The warning is hidden only after every disconnected participant has recovered.
      if (disconnectedIds.isEmpty()) {
        toggleReconnectionWarning(isConnectionOK = true, isLocalConnection = false)
        fadeOut(view!!.findViewById<RelativeLayout>(
            R.id.call_reconnection_warning_holder))
        dragLayout.setHasConnection(true)
      }

      if (!isMultiparty()) chatView.setConnectionStatus(true)
    }
  }

  private fun toggleReconnectionWarning(isConnectionOK: Boolean, isLocalConnection: Boolean) {
    // Text is set only for a failing connection; a restored one changes nothing here.
    if (!isConnectionOK) {
      val warningText = view!!.findViewById<TextView>(R.id.call_reconnection_warning)
      warningText.text = getReconnectionText(isLocalConnection)
    }
  }

  private fun getReconnectionText(isLocalConnection: Boolean): String = getString(
      if (!isLocalConnection && isOurConnectionOK && isMultiparty()) {
        R.string.grv_remote_connection_issues
      } else {
        R.string.grv_local_reconnecting
      })

  internal fun onMedia(message: WebSocketMessage) {
    // A null receiving flag is handled like false and starts the problem alert.
    if (message.receiving == true) {
      remoteProblemStopped(message.id!!)
    } else {
      remoteProblemStarted(message.id!!)
    }
  }

  internal fun callerLeft(channel: String) {
    logCs("CallFragment caller left $channel, at ${participantChannels.size} participants")
    // Two or fewer channels means a 1on1 call, where a leaving caller is ignored here.
    if (participantChannels.size <= 2) return // Ignore this message if 1on1 call

    participantChannels.remove(channel)

    // Dropping to two channels returns to 1on1 mode, so the multiparty stripe is hidden.
    if (participantChannels.size == 2) {
      toggleMultipartyStripeVisibility(false)

      if (channel == maximizedChannel) toggleSelfie(nonSenderChannel)
      if (isSenderMaximized()) {
        dragLayout.findViewById<FrameLayout>(R.id.video_surface_renderer_frame).performClick()
      } else {
        activity.peerController.updateStreamRenderer(SENDER, dragRenderer)
        participantLayouts[SENDER] = dragLayout
      }
    }

    if (participantChannels.size > 2) {
      if (!isSenderMaximized()) maximizeStaticLayout(nonSenderChannel)
    } else {
      markMaximizedDraglayout(false)
    }

    view!!.findViewById<LinearLayout>(R.id.call_multiparty_stripe).removeView(
        stripeLayouts[channel])

    logCs("CallFragment removing participantLayout $channel")
    participantLayouts[channel]?.release()
    participantLayouts.remove(channel)
  }

  internal fun releaseRenderers(releaseRemoteRenderer: Boolean, channel: String = "") {
    if (participantLayouts[SENDER] != null) {
      logCs("CallFragment releasing local renderer")
      localRenderer.release()
    }

    // Remote renderers are released only when no channel is given.
    if (releaseRemoteRenderer && channel == "") {
      logCs("CallFragment releasing renderer $channel")
      participantLayouts.values.forEach { it.release() }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    waitingView?.stopDots()
  }

  enum class MultipartyCountdown { HIDDEN, SHOWN, TICKING }
  enum class Recording { DISABLED, ENABLED, IN_PROGRESS, ACTIVE, OVER_QUOTA }

  companion object {
    /**
     * Companion state is shared by every CallFragment instance.
     */
    private var receiverPeerConnectionChannel: String = SENDER
    private var isRecording: Boolean = false
    private var areChannelsSplit: Boolean = false
    private var participantLayouts: MutableMap<String, CallLayout> = hashMapOf()
    private var stripeLayouts: MutableMap<String, CallLayout> = hashMapOf()

    internal fun getReceiverPeerConnectionChannel() = receiverPeerConnectionChannel
    internal fun setReceiverPeerConnectionChannel(channel: String) {
      receiverPeerConnectionChannel = channel
    }

    internal fun isRecording() = isRecording
    internal fun setRecording(isRecording: Boolean) {
      CallFragment.isRecording = isRecording
    }

    /**
     * participantLayouts includes the SENDER entry, so more than two entries means more than one
     * remote participant.
     */
    fun isMultiparty(): Boolean = participantLayouts.size > 2
    fun isMultipartyOrRecording(): Boolean = participantLayouts.size > 2 || areChannelsSplit

    /**
     * In a 1on1 call without split channels every stream maps to the SENDER channel.
     */
    fun getReceiverPeerConnectionChannel(channel: String = SENDER): String =
        if (isMultipartyOrRecording()) channel else SENDER
  }

}
