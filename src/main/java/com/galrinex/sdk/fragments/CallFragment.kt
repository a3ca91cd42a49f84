package com.galrinex.sdk.fragments

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.galrinex.sdk.Galrinex
import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.beGone
import com.galrinex.sdk.extensions.logCs
import com.galrinex.sdk.model.ChatAvatar
import com.galrinex.sdk.model.ChatMessage
import com.galrinex.sdk.model.SENDER
import com.galrinex.sdk.ui.CallActivity
import com.galrinex.sdk.ui.CallLayout
import com.galrinex.sdk.ui.ChatView
import com.galrinex.sdk.ui.DragLayout
import com.galrinex.sdk.ui.ShuffleWaitingView
import com.galrinex.sdk.ui.StaticLayout
import com.galrinex.sdk.ui.WaitingView
import rx.functions.Action1
import android.graphics.Matrix
import android.widget.HorizontalScrollView
import com.galrinex.sdk.extensions.beVisible
import com.galrinex.sdk.extensions.beVisibleIf
import com.galrinex.sdk.extensions.fadeIn
import com.galrinex.sdk.extensions.fadeOut
import com.galrinex.sdk.extensions.hideKeyboard
import com.galrinex.sdk.extensions.isVisible
import com.galrinex.sdk.model.FOCUSING
import com.galrinex.sdk.ui.CallRecordingIndicator
import com.galrinex.sdk.ui.FitRatioVideoRenderer
import com.galrinex.sdk.utils.hardwareUtils.AppRTCAudioManager
import android.graphics.Rect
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
import java.util.HashMap
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.v4.graphics.ColorUtils
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import com.galrinex.sdk.extensions.beGoneIf
import com.galrinex.sdk.model.connection.SignalingParameters
import com.galrinex.sdk.model.response.WebSocketMessage
import org.webrtc.EglRenderer
import android.widget.LinearLayout
import com.galrinex.sdk.extensions.fadeInIf
import com.galrinex.sdk.extensions.formatTime
import com.galrinex.sdk.ui.ProgressDots
import android.text.Html
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.galrinex.sdk.extensions.getStatusBarHeight
import com.galrinex.sdk.extensions.isLTRLayout
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.schedulers.TimeInterval
import android.content.res.Configuration
import android.widget.Button
import com.google.android.gms.ads.MobileAds
import com.galrinex.sdk.extensions.isGone
import com.galrinex.sdk.extensions.activityMargin
import com.galrinex.sdk.extensions.landscape
import com.galrinex.sdk.extensions.navigationBarBottom
import com.galrinex.sdk.extensions.navigationBarHeight
import com.galrinex.sdk.extensions.navigationBarRight
import com.galrinex.sdk.extensions.navigationBarSize
import com.galrinex.sdk.extensions.orientationInt
import com.galrinex.sdk.extensions.portrait
import com.galrinex.sdk.extensions.px
import com.galrinex.sdk.extensions.smallMargin
import com.galrinex.sdk.extensions.smallScreen
import com.galrinex.sdk.extensions.smallerScreens
import com.galrinex.sdk.extensions.statusBarHeight
import com.galrinex.sdk.extensions.swWidth
import com.galrinex.sdk.extensions.usableScreenSize
import com.galrinex.sdk.ui.CallActivity.Companion.iceConnected
import com.galrinex.sdk.ui.CallActivity.Companion.isGalrinexApp
import com.galrinex.sdk.ui.CallActivity.Companion.isShuffleApp
import com.galrinex.sdk.ui.CallActivity.Companion.topAdHeight
import org.webrtc.RendererCommon
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.animation.AnimationUtils
import com.google.gson.Gson
import com.galrinex.sdk.dialogs.OutdatedProtocolVersionDialog
import com.galrinex.sdk.extensions.beOpaqueIf
import com.galrinex.sdk.extensions.getControlbarHeight
import com.galrinex.sdk.extensions.getNormalMargin
import com.galrinex.sdk.extensions.toast
import com.galrinex.sdk.model.TILED
import com.galrinex.sdk.model.response.ErrorResponse
import com.galrinex.sdk.model.response.GetStatusResult
import com.galrinex.sdk.model.response.UnavailabilityMessagingTokenResult
import com.galrinex.sdk.extensions.getUsableScreenSize
import com.galrinex.sdk.ui.RecyclerListView
import com.galrinex.sdk.ui.LeaveAMessageView
import com.galrinex.sdk.ui.renderer
import com.galrinex.sdk.ui.hasVideo
import com.galrinex.sdk.ui.hasConnection
import com.galrinex.sdk.ui.containsLocalStream

/**
 * Fragment that shows the call screen.
 */
class CallFragment : Fragment() {

    /**
     * States of the recording button. IN_PROGRESS marks a start or stop request that has been sent
     * and not yet answered, and recordingClicked ignores taps in that state; DISABLED and
     * OVER_QUOTA make the button translucent through isRecordingButtonDisabled.
     */
    enum class Recording {
        DISABLED,
        ENABLED,
        IN_PROGRESS,
        ACTIVE,
        OVER_QUOTA
    }

    /**
     * Lives in the companion object, so it is shared by every CallFragment instance and survives
     * an instance; initVariables puts it back to its starting values each time initFragment runs.
     */
    companion object {
        /**
         * Set once a third party joins after the call is established or once any recording starts,
         * and stays set until initVariables; it makes streams be addressed by their own channel
         * even when only two layouts remain.
         */
        private var areChannelsSplit = false
        private var isRecording = false
        /**
         * Channel to the layout that currently shows it. The empty key holds the maximized layout
         * until the first remote channel renames it in fillReceiverChannel, and SENDER points at
         * either dragLayout or maximizedLayout depending on who is maximized, so several keys can
         * hold the same layout object during swaps.
         */
        private var participantLayouts: MutableMap<String, CallLayout> = HashMap()
        /**
         * Thumbnails on the multiparty stripe, keyed by channel. An entry stays here while its
         * channel is maximized, which is how maximizeStaticLayout and toggleSelfie find the layout
         * to hand the channel back to.
         */
        private var stripeLayouts: MutableMap<String, CallLayout> = HashMap()
        private var receiverPeerConnectionChannel = SENDER
        private const val FADE_DURATION = 300L

        internal fun getReceiverPeerConnectionChannel() = receiverPeerConnectionChannel
        internal fun setReceiverPeerConnectionChannel(channel: String) {
            receiverPeerConnectionChannel = channel
        }

        internal fun isRecording() = isRecording
        internal fun setRecording(isRecording: Boolean) {
            CallFragment.isRecording = isRecording
        }

        /**
         * Counts layout entries, not channels. With the sender and one remote there are two
         * entries and the call is treated as one-to-one; the first stripe layout added by
         * addLayoutToStripe makes it three.
         */
        fun isMultiparty(): Boolean = participantLayouts.size > 2
        @get:JvmName("multiparty")
        val isMultiparty get() = isMultiparty()
        fun isMultipartyOrRecording(): Boolean = participantLayouts.size > 2 || areChannelsSplit

        /**
         * In a one-to-one call without recording every stream goes through the SENDER peer
         * connection, so the given channel is replaced by SENDER. Example: with two layouts and no
         * split, "abc" yields SENDER; once a third layout exists it yields "abc".
         */
        fun getReceiverPeerConnectionChannel(channel: String = SENDER): String =
                if (isMultipartyOrRecording()) channel else SENDER
    }

    /**
     * Root view from onCreateView; being non-null is what lets setMenuVisibility know the view
     * exists before it initializes or releases anything.
     */
    private var holder: View? = null

    private lateinit var activity: CallActivity
    private lateinit var chatView: ChatView

    /**
     * Becomes true after the first setBottomChatMargin; until then goToChat leaves the transparent
     * chat hidden and lets its layout listener show it once the margin is known.
     */
    private var wasChatBottomMarginSet = false
    /**
     * Kept so returnFromChat can unregister the listener that goToChat adds to the chat message
     * list.
     */
    private var chatLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Milliseconds before the recording description that a tap on the indicator shows fades out
     * again.
     */
    private val RECORDING_INDICATOR_FADEOUT_DELAY = 3000L
    private val SHUFFLE_HINTS_HIDE_DELAY = 10000L

    private val AVATAR_GRAB_DELAY = 2000L

    private lateinit var dragLayout: DragLayout
    private var fullscreen = false

    /**
     * Created by setupInterstitialAd; internal so the activity can read it.
     */
    internal var interstitialAd: InterstitialAd? = null
    private var isAdLoading = false
    private var isChatDisabled = false
    internal var isRoomLocked = false
    /**
     * The full-screen layout, inflated once per initFragment. The object stays the same while the
     * channel key that points to it changes.
     */
    private var maximizedLayout: StaticLayout? = null
    /**
     * Seconds still to show in the countdown; set from the server timeout in onCallTimeoutChanged
     * and lowered by one on each tick.
     */
    private var multipartyCountdownSeconds = 0
    private var shouldShowTopAd = false
    /**
     * Width taken by the tablet sidebar chat, 0 when closed; subtracted when right-aligning corner
     * items and the stripe.
     */
    private var sidebarChatWidth = 0
    private var topAdView: AdView? = null
    /**
     * Becomes true when the first remote partner gets its own stripe thumbnail as the call turns
     * multiparty, so remoteMediaStreamChanged does that move only once.
     */
    private var waInitialAddedOnStripe = false
    private var waitingView: WaitingView? = null

    internal var chatMessages = ArrayList<ChatMessage>()
    internal var participantAvatars = HashMap<String, ChatAvatar>()
    internal var participantColors = HashMap<String, Int>()
    internal var callCode = ""
    internal var ownChannel = ""
    internal var reconnectionTimeout = 50

    private var recordingButtonState = Recording.ENABLED
    /**
     * Channel ids that are recording, as last reported; compared with ownChannel to tell local
     * from remote recording.
     */
    private var recordingIds = arrayOf<String>()
    /**
     * Empty until the first remote channel is known, SENDER while the local stream is maximized,
     * otherwise the remote channel shown full screen.
     */
    private var maximizedChannel = ""
    /**
     * Channels in the call, SENDER included (added in initDragLayout), in the order they joined.
     */
    private var participantChannels = ArrayList<String>()
    /**
     * Channels whose sender asked for "fit" mode; their renderer is force-fit while maximized.
     */
    private var screenSharingChannels = ArrayList<String>()
    private var muteStates = HashMap<String, Boolean>()
    /**
     * Remote ids reported with connection problems while ICE was connected; the shared warning is
     * cleared only when this set is empty.
     */
    private var disconnectedIds = HashSet<String>()
    /**
     * Remembered so handleOrientation can load the callee background again after a configuration
     * change.
     */
    private var calleeBackgroundUrl = ""

    private var multipartyCountdownStatus = MultipartyCountdown.HIDDEN

    /**
     * One handler for the shuffle hints so hideShuffleHints can cancel the pending auto-hide.
     */
    private var shuffleHintsHandler = Handler()

    /**
     * Our own socket state, set in notifySocketConnectionStatusChanged; it decides placeholder
     * colors and which reconnection text is shown.
     */
    private var isOurConnectionOK = true

    /*
     * The slices of this class name some members in two shapes (property and call) and the
     * activity in two ways; both shapes stand for the same member.
     */
    private val callActivity: CallActivity get() = activity
    @get:JvmName("nonSenderChannelValue")
    internal val nonSenderChannel get() = getNonSenderChannel()
    @get:JvmName("senderMaximized")
    private val isSenderMaximized get() = isSenderMaximized()
    @get:JvmName("dragRendererValue")
    private val dragRenderer get() = getDragRenderer()
    @get:JvmName("maximizedRendererValue")
    private val maximizedRenderer get() = getMaximizedRenderer()
    @get:JvmName("localRendererValue")
    private val localRenderer get() = getLocalRenderer()
    private fun getDarkAvatarColor() = darkAvatarColor

    /**
     * Resets the shared companion state. The maps are replaced, not cleared, so layouts registered
     * by an earlier init are dropped before initDragLayout and initFragment register the current
     * ones.
     */
    private fun initVariables() {
        logCs("CallFragment initVariables()")
        muteStates[SENDER] = false
        receiverPeerConnectionChannel = SENDER
        participantLayouts = HashMap()
        stripeLayouts = HashMap()
        isRecording = false
        areChannelsSplit = false
    }

    /**
     * Inflates the call screen and keeps the host activity; the cast fails if the fragment is
     * hosted by anything other than CallActivity.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        holder = inflater.inflate(R.layout.grv_fragment_call, container, false)!!
        activity = getActivity() as CallActivity
        return holder!!
    }

    /**
     * Paddings and the waiting view are set up for every new view; initFragment runs here only if
     * visibility was already reported, otherwise setMenuVisibility triggers it later.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPaddings()
        setupWaitingView()

        if (isFragmentVisible) initFragment()
    }

    private var isFragmentVisible = false

    /**
     * Used as a visibility signal. Before the view exists only the flag is stored; afterwards
     * becoming visible runs initFragment again and becoming hidden releases the local and all
     * remote renderers.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        logCs("CallFragment set menu visibility $menuVisible")
        isFragmentVisible = menuVisible
        if (holder != null) {
            if (isFragmentVisible) {
                initFragment()
            } else {
                releaseRenderers(true)
            }
        }
    }

    /**
     * The order matters: initVariables clears the maps first, initDragLayout registers SENDER,
     * then the maximized layout is registered, and only after that does the activity hear
     * fragmentCreated. handleOrientation must run before anything reads chatView, because that is
     * where it is first assigned.
     */
    private fun initFragment() {
        initVariables()
        initButtons()
        initDragLayout()

        // Setup static layout
        maximizedLayout = activity.layoutInflater
                .inflate(R.layout.grv_static_renderer_layout, view!!.findViewById<RelativeLayout>(R.id.call_statics_holder), false) as StaticLayout

        // The placeholder image is hidden until callConnected shows it again.
        maximizedLayout!!.findViewById<ImageView>(R.id.static_video_placeholder).beGone()
        maximizedLayout!!.findViewById<ImageView>(R.id.static_video_placeholder).setImageDrawable(maximizedLayout!!.resources.getDrawable(R.drawable.grv_avatar_large))
        maximizedLayout!!.findViewById<FrameLayout>(R.id.static_video_progress_dots_holder).beGone()
        setDarkMaximizedBackground()
        view!!.findViewById<RelativeLayout>(R.id.call_statics_holder).addView(maximizedLayout)

        // Registered under the empty key so fillReceiverChannel can move it to the first remote
        // channel that connects.
        maximizedLayout!!.setIsMaximized()
        participantLayouts[""] = maximizedLayout!!
        logCs("CallFragment filling empty participantLayouts with $maximizedLayout")

        // Only the shuffle waiting view shows a progress indicator on top of the dots.
        if (waitingView is ShuffleWaitingView) {
            (waitingView as ShuffleWaitingView).showProgress()
            waitingView!!.startDots()
        }

        activity.fragmentCreated()

        handleOrientation(true)

        updateRecordingIndicatorY()

        refreshAppParticipants()

        // The countdown starts at the same top line as the other corner items.
        view!!.findViewById<TextView>(R.id.multiparty_countdown).y = getTopY()

        checkKeepScreenOnState()
    }

    /**
     * A ViewStub can be inflated only once and is then gone from the hierarchy, so on later inits
     * the stub is null and the dragLayout from the earlier inflation stays in use.
     */
    private fun initDragLayout() {
        val dragLayoutStub = view!!.findViewById<ViewStub>(R.id.drag_layout_stub)
        if (dragLayoutStub != null) dragLayout = dragLayoutStub.inflate() as DragLayout
        // Hides the preview frame background; it is shown only while the preview holds a remote
        // stream in multiparty.
        markMaximizedDraglayout(false)
        if (SENDER !in participantChannels) participantChannels.add(SENDER)

        participantLayouts[SENDER] = dragLayout
        logCs("CallFragment filling sender participantLayouts with $dragLayout")

        // A tap on the preview swaps whichever channel is mapped to dragLayout into the maximized
        // view.
        dragLayout.findViewById<FrameLayout>(R.id.video_surface_renderer_frame).setOnClickListener {
            toggleSelfie(getLayoutChannel(dragLayout))
        }

        // When the preview is dragged to another corner, the recording indicator, countdown and
        // description move to the opposite side.
        activity.bind(dragLayout.observePreviewPosition, Action1<DragLayout.Position> {
            if (!activity.isDestroyed) moveAllCornerItems()
        })
    }

    enum class MultipartyCountdown {
        HIDDEN,
        SHOWN,
        TICKING
    }

    internal fun getLocalRenderer(): FitRatioVideoRenderer {
        return getRendererForChannel(SENDER)
    }

    /**
     * Throws on a channel that has no layout, because of the non-null assertion.
     */
    internal fun getRendererForChannel(channel: String): FitRatioVideoRenderer {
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

    /**
     * Every control ignores taps while actions_layout is not fully opaque, so taps during a fade
     * (alpha 0.5, for example) or while the controls are hidden by fullscreenToggled do nothing.
     */
    private fun initButtons() {
        view!!.findViewById<ImageView>(R.id.button_chat).setOnClickListener {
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

        // Also needs its own alpha at 1: shuffle calls show it at 0.25 and callConnected raises it
        // to 1, so a report can be sent only after connecting.
        view!!.findViewById<ImageView>(R.id.controlbar_call_report).setOnClickListener {
            if (view!!.findViewById<ImageView>(R.id.controlbar_call_report).alpha == 1f) {
                if (view!!.findViewById<RelativeLayout>(R.id.actions_layout).alpha == 1f) activity.reportCallClicked()
            }
        }

        // Text and x are recomputed on every tap because the recording party and the preview
        // corner can change; a shown description fades out by itself after
        // RECORDING_INDICATOR_FADEOUT_DELAY.
        view!!.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator).setOnClickListener {
            val description = view!!.findViewById<TextView>(R.id.call_recording_indicator_description)
            description.text = getRecordingIndicatorText()
            description.x = getRecordingDescriptionX()
            if (description.alpha == 0f) {
                description.fadeIn()
                description.postDelayed({ description.fadeOut() }, RECORDING_INDICATOR_FADEOUT_DELAY)
            } else description.fadeOut()
        }

        // The inner frame hides the keyboard, but it is clickable only while the chat is open;
        // goToChat and returnFromChat switch that flag.
        view!!.findViewById<FrameLayout>(R.id.call_inner_frame).setOnClickListener { activity.hideKeyboard() }
        view!!.findViewById<FrameLayout>(R.id.call_inner_frame).isClickable = false

        view!!.findViewById<FrameLayout>(R.id.call_frame).setOnClickListener { activity.toggleCallControlViewVisibility() }

        // The speaker toggle is offered only when there is more than one audio output to switch
        // between.
        view!!.findViewById<ImageView>(R.id.controlbar_speaker).beVisibleIf(activity.peerController.audioOutputsCount() > 1)

        if (activity.isShuffleCall) {
            view!!.findViewById<ImageView>(R.id.controlbar_call_report).beVisible()
            view!!.findViewById<ImageView>(R.id.controlbar_call_report).alpha = 0.25f
        }
    }

    /**
     * When video is about to be turned on and audio goes to the earpiece, audio is moved to the
     * speaker first; the keep-screen-on flag is then recomputed for the new video state.
     */
    internal fun toggleCameraState() {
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

    /**
     * The activity keeps the prior audio state, and after enableAudio the sender's mute flag is
     * read back from the controller, so muteStates follows whatever state the controller ends in.
     */
    internal fun toggleMute() {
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

    /**
     * Besides fading the controls, the corner items and stripe are moved because getTopY and
     * getStripeY give different values in fullscreen. Ignored once the activity is destroyed.
     */
    internal fun fullscreenToggled(isFullscreen: Boolean) {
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
        if (view!!.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder).isVisible()) {
            view!!.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder)
                .animate().x(getStripeX()).y(getStripeY())
        }
    }

    /**
     * A non-pro user gets the top banner; the recording button is shown only once ICE is connected
     * and never in shuffle calls.
     */
    internal fun handleIsUserPro(isPro: Boolean) {
        shouldShowTopAd = !isPro
        if (!isPro) tryShowAd()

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

    /**
     * After half a second the waiting view is created if it is still missing and told that the
     * socket is connected.
     */
    private fun waitReceived() {
        Handler().postDelayed({
            if (waitingView == null) {
                waitingView = getWaitingView()
            }
            waitingView!!.socketConnected()
        }, 500L)
    }

    /**
     * Requires the waiting view to exist already; the ringing sound plays only if the activity has
     * a media player.
     */
    internal fun ringingReceived() {
        waitingView!!.ringingStarted()
        activity.mediaPlayer?.start()
    }

    /**
     * Two or more recorders means both sides; otherwise our own ACTIVE button means we record, and
     * anything else means the other side does.
     */
    private fun getRecordingIndicatorText(): String {
        return getString(when {
            recordingIds.size >= 2 -> R.string.grv_rec_by_both
            recordingButtonState == Recording.ACTIVE -> R.string.grv_rec_by_me
            else -> R.string.grv_rec_by_other
        })
    }

    /**
     * Called by switchCamera when the switch finishes. The matrix flips x (scale -1, 1); shuffle
     * calls leave the preview renderer alone, and the local renderer gets it in every case, which
     * may be the same renderer.
     */
    private inner class ToggleFrontRearCameraCallback : () -> Unit {
        override fun invoke() {
            // Mirror the local preview after the camera switch
            val matrix = Matrix().apply { this.preScale(-1f, 1f) }
            if (!activity.isShuffleCall) dragLayout.renderer.rendererEvents.matrix = matrix
            getLocalRenderer().rendererEvents.matrix = matrix
        }
    }

    /**
     * With the preview top left the indicator sits on the right, so the description goes to its
     * left: indicator x minus description width minus a small margin. Otherwise the indicator sits
     * at the left margin and the description starts after its width plus the margins.
     */
    private fun getRecordingDescriptionX(): Float {
        if (DragLayout.position == DragLayout.Position.TOP_LEFT) {
            val newX = getNewX(view!!.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator))
            return newX - view!!.findViewById<TextView>(R.id.call_recording_indicator_description).width - context!!.getSmallMargin()
        } else {
            return view!!.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator).width + context!!.getActivityMargin() +
                    context!!.getSmallMargin()
        }
    }

    /**
     * Right-aligned x for a view: screen width minus the right-side width, the view width and the
     * activity margin. Example: 1080 wide, no sidebar, view 40, margin 16 gives 1024.
     */
    private fun getNewX(view: View): Float {
        return context!!.getMetrics().widthPixels.toFloat() - getRightSideWidth() - view.width -
                context!!.getActivityMargin()
    }

    /**
     * The sidebar chat width, lowered by the navigation bar width in fullscreen landscape on
     * screens that are not large. Example: no sidebar and a 126 px bar gives -126, pushing
     * right-aligned items 126 px further right.
     */
    private fun getRightSideWidth(): Int {
        return sidebarChatWidth + (if (fullscreen && context!!.getLandscape() && !context!!.getLargerScreens())
            -context!!.getNavigationBarSize().x
        else
            0)
    }

    /**
     * Corner items sit in the top corner opposite the preview, so they move together whenever the
     * preview, fullscreen or chat changes.
     */
    fun moveAllCornerItems() {
        moveRecordingOrReportIndicatorX()
        moveMultipartyCountdown()
        updateRecordingIndicatorY()
    }

    private fun moveRecordingOrReportIndicatorX() {
        // Can be called from listeners after the fragment is detached, when there is no context.
        if (context == null) return

        // Preview top left puts the indicator right-aligned, a tiny margin further left; any other
        // corner puts it at the left margin.
        val x = if (DragLayout.position == DragLayout.Position.TOP_LEFT) {
            getNewX(view!!.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator)) - context!!.getTinyMargin()
        } else {
            context!!.getActivityMargin()
        }

        view!!.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator).animate().x(x)
        view!!.findViewById<TextView>(R.id.call_recording_indicator_description).animate().x(getRecordingDescriptionX())
    }

    /**
     * Safe calls, since it can run before the countdown view is available.
     */
    private fun moveMultipartyCountdown() {
        view!!.findViewById<TextView>(R.id.multiparty_countdown)?.animate()?.x(getMultipartyCountdownX())?.y(getTopY())
    }

    private fun getMultipartyCountdownX(): Float {
        return if (DragLayout.position == DragLayout.Position.TOP_LEFT)
            getNewX(view!!.findViewById<TextView>(R.id.multiparty_countdown))
        else
            context!!.getActivityMargin()
    }

    /**
     * A one-shot listener: positions depend on measured widths, so corner items and the visible
     * stripe are moved after the next layout of the preview renderer and the listener then removes
     * itself.
     */
    private fun refreshAppParticipants() {
        getDragRenderer().viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                getDragRenderer().viewTreeObserver.removeOnGlobalLayoutListener(this)
                moveAllCornerItems()
                if (view!!.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder).isVisible()) {
                    view!!.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder).animate().x(getStripeX()).y(getStripeY())
                }
            }
        })
    }

    /**
     * Height of the bottom button bar plus the navigation bar below it, used to lift the stripe
     * above both.
     */
    private fun getBottomButtonsHeight(): Float {
        return view!!.findViewById<RelativeLayout>(R.id.buttons_call_layout).height +
                context!!.getNavigationBarHeight().toFloat()
    }

    /**
     * Right-aligned left of the sidebar chat; in fullscreen with the navigation bar on the right
     * the stripe moves right by the bar width.
     */
    fun getStripeX(): Float {
        val x = context!!.getMetrics().widthPixels - view!!.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder).width - sidebarChatWidth.toFloat()
        if (fullscreen && context!!.getNavigationBarRight()) {
            return x + context!!.getNavigationBarSize().x.toFloat()
        }
        return x
    }

    /**
     * Starts at real screen height minus the stripe height. In fullscreen with the sidebar chat
     * open it rises by the navigation bar height; outside fullscreen it rises above the button bar
     * and a bigger margin; in fullscreen without the sidebar it stays at the bottom.
     */
    fun getStripeY(): Float {
        var y = context!!.getRealScreenSize().y - context!!.getCallStripeSize().toFloat()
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

    /**
     * Direct-code calls are checked first, then shuffle calls; every other call gets the basic
     * waiting view. Each branch inflates its stub, which works once per view.
     */
    private fun getWaitingView(): WaitingView {
        return if (activity.isDirectCode) {
            view!!.findViewById<ViewStub>(R.id.direct_waiting).inflate() as WaitingView
        } else if (activity.isShuffleCall) {
            view!!.findViewById<ViewStub>(R.id.shuffle_waiting).inflate() as WaitingView
        } else {
            view!!.findViewById<ViewStub>(R.id.basic_waiting).inflate() as WaitingView
        }
    }

    /**
     * The local preview becomes visible and, after the avatar delay, a frame of it is taken as the
     * sender's chat avatar.
     */
    internal fun showDragLayout() {
        dragLayout.beVisible()
        grabAvatar(SENDER)
    }

    /**
     * The transparent chat sits in a FrameLayout and always uses getChatBottomMargin; the sidebar
     * chat sits in a RelativeLayout and uses it only with the keyboard open, otherwise the
     * navigation bar height. A new layout pass is asked for only when the margin really changed,
     * since this runs from the chat's global layout listener.
     */
    internal fun setBottomChatMargin() {
        if (chatView == view!!.findViewById<View>(R.id.chat_transparent)) {
            val prev = (chatView.layoutParams as FrameLayout.LayoutParams).bottomMargin
            (chatView.layoutParams as FrameLayout.LayoutParams).bottomMargin = getChatBottomMargin()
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

        wasChatBottomMarginSet = true
    }

    /**
     * Navigation bar height plus either the keyboard height and a normal margin or the button bar
     * height and its bottom padding. Example: bar 48, keyboard 600, margin 16 gives 664.
     */
    private fun getChatBottomMargin(): Int {
        val height = context!!.getNavigationBarHeight()
        val keyboardHeight = if (isKeyboardVisible()) {
            getKeyboardHeight() + resources.getDimension(R.dimen.grv_normal_margin).toInt()
        } else {
            view!!.findViewById<RelativeLayout>(R.id.buttons_call_layout).height + view!!.findViewById<RelativeLayout>(R.id.buttons_call_layout).paddingBottom
        }

        return height + keyboardHeight
    }

    /**
     * Both copies are kept equal so the preview bounds and the corner positions use the same
     * width.
     */
    internal fun updateSidebarChatWidth(width: Int) {
        dragLayout.sidebarChatWidth = width
        sidebarChatWidth = width
    }

    internal fun isKeyboardVisible() = getKeyboardHeight() > 0

    // Part of the view hidden below the visible window frame, not counting the navigation bar
    private fun getKeyboardHeight(): Int {
        val r = Rect()
        view!!.getWindowVisibleDisplayFrame(r)
        // Example: view height 1920, visible frame bottom 1200 and a bar of 0 give 720, so the
        // keyboard counts as visible; a result of 0 or less means hidden.
        return view!!.height - r.bottom - context!!.getNavigationBarHeight()
    }

    /**
     * The preview is shown again only if it has video.
     */
    internal fun refreshDragLayoutPosition() {
        dragLayout.refreshPreviewPosition(dragLayout.isVisible())
        if (dragLayout.hasVideo) {
            dragLayout.beVisible()
        }
    }

    /**
     * Runs again after one second, once animations and layout have settled; skipped if the
     * activity was destroyed meanwhile.
     */
    private fun recheckCornerItems() {
        Handler().postDelayed({
            if (!activity.isDestroyed) {
                moveAllCornerItems()
                dragLayout.recalculatePosition()
            }
        }, 1000L)
    }

    /**
     * Every registered layout is initialized with the shared EGL context, so rootEglBase must
     * exist by now; without a video call the preview is hidden first.
     */
    internal fun createFragmentVideoRenderers() {
        if (!activity.peerController.videoCallEnabled) {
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

    @get:JvmName("darkAvatarColorValue")
    private val darkAvatarColor: Int
        get() = resources.getColor(R.color.grv_transparent_black)

    /**
     * Skipped when the chat is disabled or the channel already has an image avatar. The two-second
     * wait gives the stream time to deliver frames, and the channel must still have a layout when
     * it ends.
     */
    private fun grabAvatar(channel: String) {
        logCs("CallFragment grab avatar of channel " + channel)

        if (isChatDisabled) return

        if (participantAvatars.containsKey(channel)) {
            // The channel already has an image avatar.
            if (participantAvatars[channel]!!.isImage) return
        }

        Handler().postDelayed({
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
        // EglRenderer hands a frame listener the next rendered frame once and then drops it, here
        // at full scale; the bitmap arrives on the render thread, so the map write is posted to
        // the UI thread.
        if (layout.hasVideo) {
            renderer.addFrameListener(object : EglRenderer.FrameListener {
                override fun onFrame(frame: Bitmap) {
                    val avatar = getRoundedAvatar(frame)
                    renderer.post { participantAvatars[channel] = ChatAvatar(avatar) }
                }
            }, 1f)
        }
    }

    /**
     * Crops the centred square and scales it to the avatar size. Example: 640x480 gives a 480
     * square starting at x 80, y 0, then scaled down and drawn as a circle.
     */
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

    /**
     * The first color given to a channel wins; later calls leave it. Example: partyColor 3 gives
     * hue 130; partyColor 7 gives 390 mod 360, which is 30.
     */
    internal fun assignUserColor(channel: String, partyColor: Int) {
        logCs("CallFragment assign user color channel $channel, partyColor $partyColor")
        if (!participantColors.containsKey(channel)) {
            // Hue moves by 65 degrees for every party order.
            val darkColor = ColorUtils.HSLToColor(floatArrayOf(((partyColor - 1) * 65 % 360).toFloat(), 0.5f, 0.5f))
            // Alpha 183 of 255 leaves the color about 72 percent opaque.
            val paleColor = ColorUtils.setAlphaComponent(darkColor, 183)
            participantColors[channel] = paleColor
        }
    }

    /**
     * Rebinds every channel's stream to the renderer its layout now has, which is needed after any
     * swap. Mute icons show only in multiparty, and the waiting view goes once the call is
     * established or the maximized view has video.
     */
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
            waitingView!!.beGoneIf(activity.isCallEstablished || maximizedLayout!!.hasVideo)
        }

        // The preview and maximized renderers have just exchanged streams, so each takes the
        // other's stream orientation and force-fit flag; the values are read first so the second
        // assignment does not see the first one's result.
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
            if (isMultiparty && muteStates[SENDER] == true) {
                dragLayout.toggleMutedIconVisibility(true)
                hasTurnedOrHasMuted = true
            }
            // Once the sender rule has applied in multiparty, the per-channel check is skipped;
            // otherwise the channel whose layout is dragLayout decides the icon.
            if (value == dragLayout && !hasTurnedOrHasMuted) {
                val isCurrentChannelMute = muteStates[key] == true
                dragLayout.toggleMutedIconVisibility(isCurrentChannelMute)
                hasTurnedOrHasMuted = true
            }
        }

        if (!hasTurnedOrHasMuted) dragLayout.toggleMutedIconVisibility(false)
    }

    /**
     * Moves [newMaximizedChannel] into the maximized layout and the current maximized channel
     * into the drag layout or, in multiparty, back to its stripe layout.
     */
    private fun toggleSelfie(newMaximizedChannel: String) {
        // In multiparty the sender cannot be swapped out while maximized, and the current
        // maximized channel needs a stripe layout to go back to.
        if (isSenderMaximized && isMultiparty) return
        if (isMultiparty && stripeLayouts[maximizedChannel] == null) return

        logCs("Toggle selfie to $newMaximizedChannel from $maximizedChannel")
        releaseMaximizedRenderer()
        // The flags are read before the map entries change, because the maximized layout is about
        // to move to another key and the old channel must keep its own values. Example one-to-one:
        // maximized "r", tap the preview mapped to SENDER: "r" moves to dragLayout with the
        // maximized flags and SENDER moves to maximizedLayout with the preview flags.
        val hasVideo = participantLayouts[newMaximizedChannel]!!.hasVideo
        val hasVideo1 = maximizedLayout!!.hasVideo
        val hasConnection = participantLayouts[newMaximizedChannel]!!.hasConnection
        val hasConnection1 = maximizedLayout!!.hasConnection
        if (!isMultiparty) {
            participantLayouts[maximizedChannel] = dragLayout
            participantLayouts[maximizedChannel]!!.hasVideo = hasVideo1
            participantLayouts[maximizedChannel]!!.hasConnection = hasConnection1
        } else {
            // In multiparty the old maximized channel goes back to its stripe thumbnail and the
            // preview frame background is shown.
            if (maximizedChannel.length > 0) {
                val swap = stripeLayouts[maximizedChannel]!!
                participantLayouts[maximizedChannel] = swap
                markMaximizedDraglayout(true)
            }
        }

        // While our own connection is fine, the warning about the previous maximized channel is
        // faded out.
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
        // One-to-one background: dark when the sender is maximized or the remote has video; once
        // established without remote video, the remote's color if it is connected, else dark. This
        // needs the color to have been assigned.
        if (!isMultiparty) {
            if (isSenderMaximized) {
                setDarkMaximizedBackground()
            } else if (activity.isCallEstablished) {
                if (maximizedLayout!!.hasVideo) {
                    setDarkMaximizedBackground()
                } else {
                    val color = if (maximizedLayout!!.hasConnection) participantColors[newMaximizedChannel]!! else darkAvatarColor
                    val maximizedPercentLayout = maximizedLayout!!.findViewById<StaticLayout>(R.id.static_video_percent_layout)
                    maximizedPercentLayout.background = ColorDrawable(color)
                }
            }
        }

        updatePreviews()

        // Screen-sharing channels are force-fit, but never when the sender is maximized.
        maximizedRenderer.toggleForceFit(if (isSenderMaximized) false else screenSharingChannels.contains(maximizedChannel))
        maximizedRenderer.setFill()

        // The maximized markers on stripe thumbnails are all hidden here.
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
        // Progress dots in the preview show only before the call is established, while the preview
        // has no video and the sender is maximized, so the preview is waiting for the remote
        // stream.
        videoProgressWrapper.beVisibleIf(!activity.isCallEstablished && !dragLayout.hasVideo
                && isSenderMaximized)

        handleMirrors()
    }

    /**
     * In a one-to-one call the message channel is ignored and the one remote channel is used,
     * since layouts are keyed by it; the message must carry a muted value.
     */
    internal fun updateMuteState(message: WebSocketMessage) {
        val channel: String
        if (isMultiparty) channel = message.channel!! else channel = nonSenderChannel
        val muted = message.muted!!

        muteStates[channel] = muted
        var layout: CallLayout? = participantLayouts[channel]
        if (layout != null) layout.toggleMutedIconVisibility(isMultiparty && muted)

        layout = stripeLayouts[channel]
        if (layout != null) layout.toggleMutedIconVisibility(isMultiparty && muted)
        checkDragLayoutMuteState()
    }

    /**
     * An empty channel is ignored. When a third party arrives while the sender is maximized, the
     * remote is swapped into the maximized view first. After the call is established a newcomer
     * gets a stripe thumbnail and channels are split; before that the first receiver takes over
     * the layout under the empty key. Example: SENDER and "a" established, "b" joins,
     * participantLayouts gains "b" and the call becomes multiparty.
     */
    internal fun connectedToRoom(params: SignalingParameters) {
        waitingView?.connectedToRoom()
        val channel = params.channel

        logCs("CallFragment connectedToRoom " + channel + ", participants count before " + participantChannels.size)

        if (channel.length > 0) {
            if (participantChannels.size == 2 && isSenderMaximized) toggleSelfie(nonSenderChannel)

            participantChannels.add(channel)
            assignUserColor(channel, params.partyOrder)
            if (activity.isCallEstablished) {
                addLayoutToStripe(channel)
                areChannelsSplit = true
            } else {
                fillReceiverChannel(channel)
            }

            if (!activity.isCallEstablished && maximizedChannel.length == 0) {
                maximizedChannel = channel
                updateMaximizedRendererColor()
            }
        }
    }

    // Hands the layout stored under the empty channel key over to the joined channel.
    private fun fillReceiverChannel(channel: String) {
        // reversed() iterates a copy of the keys, so removing the empty key inside the loop is
        // fine; only the empty key matches.
        for (currentChannel in participantLayouts.keys.reversed()) {
            if (currentChannel.length == 0) {
                logCs("CallFragment filling receiver participant channel " + channel)
                val participantLayout = participantLayouts.remove("")
                participantLayouts[channel] = participantLayout!!
            }
        }
    }

    /**
     * The waiting view is looked at only in shuffle calls, because the condition before it
     * short-circuits.
     */
    fun checkKeepScreenOnState() {
        val isAnyoneInCall = participantLayouts.values.any { it.hasVideo } || stripeLayouts.values.any { it.hasVideo }
        // Screen stays on while video is shown, a video call is enabled or a shuffle call is still waiting
        view!!.findViewById<FrameLayout>(R.id.call_frame)?.keepScreenOn = isAnyoneInCall || activity.peerController.videoCallEnabled || (activity.isShuffleCall() && waitingView!!.isVisible())
    }

    /**
     * Ignored once the activity is destroyed. The duration starts at zero, the banner is hidden,
     * and in direct-code calls with a locked room the lock is moved left.
     */
    internal fun callConnected() {
        if (activity.isDestroyed) {
            return
        }

        checkKeepScreenOnState()
        updateVideoView()

        updateDuration(0)
        checkCallDurationVisibility()
        hideAd()

        if (activity.isDirectCode() && isRoomLocked) {
            moveRoomLockLeft()
        }

        // The recording button is for pro users outside shuffle calls; the left holder is for our
        // own app outside shuffle calls.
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

        // The stripe is shown only if there are thumbnails and the transparent chat is not
        // covering the screen.
        if (!isTransparentChatVisible() && stripeLayouts.isNotEmpty()) {
            view!!.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder).beVisible()
        }
    }

    internal fun callJoined(partyColor: Int, callCode: String, directCode: String) {
        this.callCode = callCode
        updateCodeText()

        assignUserColor(SENDER, partyColor)

        waitingView?.beGone()

        // Only direct-code calls load callee branding.
        if (directCode.isNotEmpty()) {
            setupCalleeBranding(directCode)
        }
    }

    /**
     * A countdown that onCallTimeoutChanged put in SHOWN state starts ticking on the next duration
     * update; its state becomes TICKING, so later updates do not start a second one.
     */
    internal fun updateDuration(seconds: Int) {
        view!!.findViewById<TextView>(R.id.controlbar_call_duration)?.text = formatTime(seconds)

        if (multipartyCountdownStatus == MultipartyCountdown.SHOWN) {
            startMultipartyCountdown()
        }
    }

    private fun updateCodeText() {
        view!!.findViewById<TextView>(R.id.controlbar_code).text = String.format(getString(R.string.grv_call_code_placeholder), callCode)
    }

    /**
     * A one-millisecond animation moves the lock to x 0 while it is invisible, and it is shown
     * again when the move ends.
     */
    private fun moveRoomLockLeft() {
        view!!.findViewById<ImageView>(R.id.controlbar_lock).beInvisible()
        view!!.findViewById<ImageView>(R.id.controlbar_lock).animate().setDuration(1).x(0f).withEndAction {
            view!!.findViewById<ImageView>(R.id.controlbar_lock).beVisible()
        }
    }

    /**
     * Only the sender's layout is mirrored, and only with the front camera; in multiparty the
     * preview always shows the sender, so it follows the camera as well.
     */
    private fun handleMirrors() {
        for ((key, value) in participantLayouts) {
            value.renderer.setMirror(key == SENDER && activity.peerController.isFrontCamera)
        }

        if (isMultiparty()) {
            dragLayout.renderer.setMirror(activity.peerController.isFrontCamera)
        }
    }

    private fun isSenderMaximized() = maximizedChannel == SENDER

    /**
     * The thumbnail is added to the stripe, and after the next layout a one-shot listener scrolls
     * to it. It is registered in both maps, initialized without local video, and a tap maximizes
     * it. Its placeholder background starts fully transparent so only the progress dots show; this
     * needs the channel color if the thumbnail counts as connected.
     */
    private fun addLayoutToStripe(channel: String) : CallLayout {
        logCs("CallFragment adding layout to stripe, channel $channel")

        val participantLayout = activity.layoutInflater.inflate(R.layout.grv_static_renderer_layout, view!!.findViewById<LinearLayout>(R.id.call_multiparty_stripe), false) as StaticLayout
        participantLayout.setIsOnStripe()
        val stripeHolder = view!!.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder)
        stripeHolder.findViewById<LinearLayout>(R.id.call_multiparty_stripe).addView(participantLayout)

        stripeHolder.findViewById<LinearLayout>(R.id.call_multiparty_stripe).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                stripeHolder.findViewById<LinearLayout>(R.id.call_multiparty_stripe).viewTreeObserver.removeOnGlobalLayoutListener(this)
                stripeHolder.smoothScrollTo(participantLayout.left, 0)
            }
        })

        logCs("CallFragment filling participantLayout $channel with $participantLayout")
        participantLayouts[channel] = participantLayout
        stripeLayouts[channel] = participantLayout

        participantLayout.initialize(activity, activity.rootEglBase!!.eglBaseContext, false)
        participantLayout.setOnClickListener { maximizeStaticLayout(channel) }
        participantLayout.toggleMutedIconVisibility(isMultiparty() && muteStates[channel] == true)

        val placeholderLayout = participantLayout.findViewById<StaticLayout>(R.id.static_video_percent_layout)!!
        val placeholderColor = if (placeholderLayout.hasConnection) participantColors[channel]!! else getDarkAvatarColor()
        participantLayout.findViewById<StaticLayout>(R.id.static_video_percent_layout)!!.background = ColorDrawable(placeholderColor)
        participantLayout.findViewById<StaticLayout>(R.id.static_video_percent_layout)!!.background.alpha = 0
        participantLayout.findViewById<ProgressDots>(R.id.static_video_progress_dots)!!.startProgress()

        return participantLayout
    }

    /**
     * Nothing happens if the channel is already maximized, or if the current maximized channel is
     * neither the sender nor a stripe channel. Example: maximized "a", tap "b": "b" moves to the
     * maximized view, "a" goes back to its thumbnail, and only "b" gets the marker.
     */
    private fun maximizeStaticLayout(channel: String) {
        logCs("CallFragment maximize static layout $channel")

        if (channel == maximizedChannel) {
            return
        }

        val wasSenderMaximized = isSenderMaximized()
        if (!wasSenderMaximized && !stripeLayouts.containsKey(maximizedChannel)) {
            return
        }

        // The warning shows for the new channel only if it is in disconnectedIds and our own
        // connection is fine, so a local outage keeps its own warning.
        if (isOurConnectionOK) {
            view!!.findViewById<RelativeLayout>(R.id.call_reconnection_warning_holder).fadeInIf(disconnectedIds.contains(channel))
        }

        val oldMaximizedChannel = maximizedChannel
        // SENDER goes back to the preview first, because the sender may have been maximized.
        participantLayouts[SENDER] = dragLayout

        // The maximized renderer is released from the old stream before the new channel is bound
        // to it.
        releaseMaximizedRenderer()
        activity.peerController.updateStreamRenderer(channel, getMaximizedRenderer(), true)

        maximizedChannel = channel
        participantLayouts[maximizedChannel] = maximizedLayout!!
        // The maximized layout takes the video and connection flags of the thumbnail it now stands
        // in for.
        maximizedLayout!!.hasVideo = stripeLayouts[channel]!!.hasVideo
        maximizedLayout!!.hasConnection = stripeLayouts[channel]!!.hasConnection
        maximizedLayout!!.containsLocalStream = false

        updateMaximizedRendererColor()

        if (oldMaximizedChannel.isNotEmpty()) {
            participantLayouts[oldMaximizedChannel] = if (oldMaximizedChannel == SENDER) dragLayout else stripeLayouts[oldMaximizedChannel]!!
        }

        handleMirrors()

        for ((key, value) in stripeLayouts) {
            value.findViewById<ImageView>(R.id.static_video_maximized_marker).beVisibleIf(key == channel)
        }
        markMaximizedDraglayout(false)

        getMaximizedRenderer().toggleForceFit(screenSharingChannels.contains(maximizedChannel))
    }

    /**
     * The peer connection is found through getReceiverPeerConnectionChannel, so in a one-to-one
     * call it is always the SENDER connection.
     */
    private fun releaseMaximizedRenderer() {
        logCs("CallFragment releasing maximized renderer")
        activity.peerController.releasePeerConnectionRenderer(getReceiverPeerConnectionChannel(maximizedChannel), getMaximizedRenderer())
    }

    /**
     * Dark when the maximized stream has video, the channel has no connection, or our own
     * connection is down; otherwise the channel color, which must already be assigned.
     */
    private fun updateMaximizedRendererColor() {
        logCs("CallFragment update maximized renderer color. Channel $maximizedChannel, layout $maximizedLayout")
        val color = if (maximizedLayout!!.hasVideo || !maximizedLayout!!.hasConnection || !isOurConnectionOK)
            darkAvatarColor
        else
            participantColors[maximizedChannel]!!

        maximizedLayout!!.findViewById<StaticLayout>(R.id.static_video_percent_layout)
                .background = (ColorDrawable(color))
    }

    /**
     * The hints stub is inflated, its top views are moved below the status bar and the shuffle
     * waiting view is hidden; a tap on the hints or SHUFFLE_HINTS_HIDE_DELAY milliseconds hide
     * them.
     */
    internal fun showShuffleHints() {
        logCs("CallFragment show shuffle hints")
        view!!.findViewById<ViewStub>(R.id.shuffle_hints_stub).inflate()

        val context = requireContext()
        val top = getStatusBarHeight(context)
        view!!.findViewById<ImageView>(R.id.shuffle_hints_report_user).apply { y += top }
        view!!.findViewById<ImageView>(R.id.shuffle_hints_top_arrow).apply { y += top }
        view!!.findViewById<ImageView>(R.id.shuffle_hints_top_text).apply { y += top }
        view!!.findViewById<ShuffleWaitingView>(R.id.shuffle_waiting_view)?.beGone()

        view!!.findViewById<RelativeLayout>(R.id.shuffle_hints_holder)?.setOnClickListener { hideShuffleHints() }
        shuffleHintsHandler.postDelayed({ hideShuffleHints() }, SHUFFLE_HINTS_HIDE_DELAY)
    }

    /**
     * Pending auto-hide callbacks are removed first, so a tap followed by the timer does not hide
     * twice. Joining and pinging start only after the hints are gone, and the banner check runs
     * again since the hints had blocked it.
     */
    private fun hideShuffleHints() {
        logCs("CallFragment hide shuffle hints")
        if (activity.isDestroyed) {
            return
        }

        shuffleHintsHandler.removeCallbacksAndMessages(null)

        view!!.findViewById<RelativeLayout>(R.id.shuffle_hints_holder)?.beGone()
        view!!.findViewById<ShuffleWaitingView>(R.id.shuffle_waiting_view).beVisible()

        activity.sendJoin()
        activity.schedulePing()
        checkShouldShowTopAd()
    }

    /**
     * Video controls stay disabled from the start of a renegotiation until onRenegotiationEnded
     * enables them again.
     */
    internal fun onRenegotiationStarted(channel: String) {
        updateVideoButtons(false)
    }

    internal fun onRenegotiationEnded(channel: String) {
        updateVideoButtons(true)
    }

    /**
     * A missing time hides the countdown and sets HIDDEN, which also ends a ticking stream. A time
     * received while HIDDEN is turned from milliseconds to seconds (90000 gives 90) and shown;
     * times received while SHOWN or TICKING are ignored.
     */
    internal fun onCallTimeoutChanged(message: WebSocketMessage) {
        if (message.time == null) {
            view!!.findViewById<TextView>(R.id.multiparty_countdown).fadeOut()
            multipartyCountdownStatus = MultipartyCountdown.HIDDEN
        } else if (multipartyCountdownStatus == MultipartyCountdown.HIDDEN) {
            multipartyCountdownStatus = MultipartyCountdown.SHOWN
            multipartyCountdownSeconds = message.time!! / 1000

            val text = String.format(getString(R.string.grv_peer_to_peer_countdown), formatTime(multipartyCountdownSeconds))
            view!!.findViewById<TextView>(R.id.multiparty_countdown).text = Html.fromHtml(text)
            view!!.findViewById<TextView>(R.id.multiparty_countdown).x = getMultipartyCountdownX()
            view!!.findViewById<TextView>(R.id.multiparty_countdown).fadeIn()
        }
    }

    /**
     * Emits once a second; takeUntil with a predicate still delivers the first tick that sees
     * HIDDEN and then completes. Each tick shows the current value before lowering it, so a
     * 90-second countdown first shows 90 and then holds 89.
     */
    private fun startMultipartyCountdown() {
        multipartyCountdownStatus = MultipartyCountdown.TICKING

        activity.bind(Observable.interval(1, TimeUnit.SECONDS)
                .timeInterval()
                .takeUntil { multipartyCountdownStatus == MultipartyCountdown.HIDDEN },
                Action1<TimeInterval<Long>> {
                    view!!.findViewById<TextView>(R.id.multiparty_countdown)?.apply {
                        text = Html.fromHtml(String.format(getString(R.string.grv_peer_to_peer_countdown), formatTime(multipartyCountdownSeconds)))
                    }

                    multipartyCountdownSeconds--
                })
    }

    /**
     * Only the flag changes here and the new state is sent; the lock icon and the code and share
     * views change in onRoomLockChanged.
     */
    private fun toggleRoomLock() {
        isRoomLocked = !isRoomLocked
        activity.sendRoomLockChanged(isRoomLocked)
    }

    /**
     * Locked: code and share fade, then the lock moves to x 0 in left-to-right layouts or past the
     * share, code and margin widths otherwise. Unlocked: in left-to-right layouts it moves to the
     * right edge of share, otherwise to x 0, and code and share fade back in.
     */
    internal fun onRoomLockChanged(locked: Boolean) {
        // Fragment is not attached, exit.
        if (!isAdded) {
            return
        }

        isRoomLocked = locked
        var newPosition = 0f
        if (locked) {
            view!!.findViewById<ImageView>(R.id.controlbar_lock)
                    .setImageResource(R.drawable.grv_ic_locked)

            view!!.findViewById<TextView>(R.id.controlbar_code).fadeOut()

            view!!.findViewById<ImageView>(R.id.controlbar_share).animate().alpha(0f)
                    .withEndAction {
                        view!!.findViewById<ImageView>(R.id.controlbar_share)?.beInvisible()

                        newPosition = if (requireContext().isLTRLayout()) {
                            0f
                        } else {
                            view!!.findViewById<ImageView>(R.id.controlbar_share).width.toFloat() +
                                    view!!.findViewById<TextView>(R.id.controlbar_code).width +
                                    getActivityMargin(requireContext())
                        }

                        view!!.findViewById<ImageView>(R.id.controlbar_lock)
                                ?.animate()
                                ?.setDuration(FADE_DURATION)
                                ?.x(newPosition)
                    }
        } else {
            view!!.findViewById<ImageView>(R.id.controlbar_lock)
                    .setImageResource(R.drawable.grv_ic_unlocked)

            if (requireContext().isLTRLayout()) {
                newPosition = view!!.findViewById<ImageView>(R.id.controlbar_share).right.toFloat()
            }

            view!!.findViewById<ImageView>(R.id.controlbar_lock).animate()
                    .setDuration(FADE_DURATION)
                    .x(newPosition)

            view!!.findViewById<TextView>(R.id.controlbar_code).fadeIn()
            view!!.findViewById<ImageView>(R.id.controlbar_share).fadeIn()
        }
    }

    /**
     * Mode "fit" adds the channel to screenSharingChannels and force-fits its renderer; any other
     * mode removes it and clears force-fit on both the preview and maximized renderers. The SENDER
     * connection's SDP observer is then marked with streamChanged.
     */
    internal fun updateFitting(message: WebSocketMessage) {
        var channel = message.channel!!
        if (!isMultiparty) {
            channel = nonSenderChannel
        }

        if (message.mode == "fit") {
            screenSharingChannels.add(channel)
            getRendererForChannel(channel).toggleForceFit(true)
        } else {
            screenSharingChannels.remove(channel)
            dragRenderer.toggleForceFit(false)
            maximizedRenderer.toggleForceFit(false)
        }

        activity.peerController.getPeerConnection(SENDER)?.sdpObserver?.streamChanged = true
    }

    internal fun setupCalleeBranding(username: String) {
        logCs("CallFragment setup callee branding")

        // Runs on a new background thread rather than on the UI thread.
        Thread(CallFragmentSetupCalleeBranding(this, username)).start()
    }

    internal fun setupCalleeLogo(url: String?) {
        // A null or empty url leaves the callee avatar hidden.
        if (url?.isNotEmpty() == true) {
            view!!.findViewById<ImageView>(R.id.direct_call_callee_avatar)
                    .beVisible()

            Glide.with(requireContext()).load(url).into(view!!.findViewById(R.id.direct_call_callee_avatar))
        }
    }

    /**
     * The url is kept for handleOrientation; the image is centre-cropped to the real screen size.
     */
    internal fun setupCalleeBackground(url: String?) {
        if (url?.isNotEmpty() == true) {
            calleeBackgroundUrl = url

            view!!.findViewById<ImageView>(R.id.direct_call_callee_background)
                    .beVisible()

            val options = RequestOptions()
                    .centerCrop()
                    .override(getRealScreenSize(requireContext()).x, getRealScreenSize(requireContext()).y)
            Glide.with(requireContext())
                    .load(url)
                    .apply(options)
                    .into(view!!.findViewById(R.id.direct_call_callee_background))
        }
    }

    /**
     * Works only in our own app and only when the banner should show and none is loading. The
     * previous banner is destroyed and removed first, and the new one goes below the status bar,
     * with a right margin when the navigation bar is on the right.
     */
    private fun createAd() {
        if (!activity.isOurApp) {
            return
        }

        if (checkShouldShowTopAd() && !isAdLoading) {
            topAdView?.destroy()
            holder!!.findViewById<FrameLayout>(R.id.top_ad_holder).removeView(topAdView)
            isAdLoading = true

            val adParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            if (getNavigationBarRight(requireContext())) {
                adParams.rightMargin = getNavigationBarSize(requireContext()).x
            }
            topAdView = AdView(requireContext()).apply {
                beVisible()
                adSize = AdSize.SMART_BANNER
                adUnitId = getString(if (CallActivity.isGalrinexApp()) R.string.grv_top_ad_unit_id else R.string.grv_top_ad_unit_id_shuffle)
                y = getStatusBarHeight(context).toFloat()
                layoutParams = adParams
                holder!!.findViewById<FrameLayout>(R.id.top_ad_holder).addView(this)
                val request = AdRequest.Builder()
                        .build()
                loadAd(request)
            }

            topAdView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()

                    // Loading is asynchronous, so on load the fragment state is checked again and
                    // the banner is hidden if it should no longer show.
                    if (activity.isDestroyed || context == null || !isAdded || topAdView == null) {
                        return
                    }

                    isAdLoading = false

                    if (checkShouldShowTopAd()) {
                        adLoaded()
                    } else {
                        hideAd()
                    }
                }
            }
        }
    }

    private fun tryShowAd() {
        if (checkShouldShowTopAd()) {
            setupAd()
        }
    }

    /**
     * True only for a non-pro user, a live activity, ICE not yet connected, portrait or a screen
     * that is not small, a call without a direct code, and shuffle hints that are gone or were
     * never inflated.
     */
    private fun checkShouldShowTopAd(): Boolean = shouldShowTopAd && !activity.isDestroyed && !iceConnected && (context!!.portrait || !context!!.smallScreen) && !activity.isDirectCode() && view!!.findViewById<RelativeLayout>(R.id.shuffle_hints_holder)?.isGone ?: true

    /**
     * Picks the ad application id by app flavor; for any other app it returns before initializing
     * ads.
     */
    private fun setupAd() {
        val adAppId = when {
            isGalrinexApp -> "ADMOB_APP_ID_GALRINEX"
            isShuffleApp -> "ADMOB_APP_ID_SHUFFLE"
            else -> return
        }
        MobileAds.initialize(context, adAppId)
        createAd()
    }

    /**
     * The banner height goes into the shared topAdHeight so the preview bounds avoid it, and the
     * control bar slides down below it.
     */
    private fun adLoaded() {
        topAdHeight = topAdView?.height ?: 0
        dragLayout.recalculatePosition()
        view!!.findViewById<RelativeLayout>(R.id.controlbar_layout).animate().y(topAdHeight.toFloat())
    }

    /**
     * Acts only while the banner is visible: it pauses it, hides it with or without a fade and
     * puts the preview and control bar back at the top.
     */
    internal fun hideAd(animate: Boolean = true) {
        if (topAdView?.isVisible == true) {
            topAdView?.pause()
            if (animate) {
                topAdView?.fadeOut()
            } else {
                topAdView?.beInvisible()
            }
            topAdHeight = 0
            dragLayout.recalculatePosition()
            view!!.findViewById<RelativeLayout>(R.id.controlbar_layout).animate().y(0F)
        }
    }

    private fun setupInterstitialAd() {
        // Loads only in our own app, for non-pro users, when no ad is loaded or loading, and only
        // when the current milliseconds end in 0, so about one call in ten. Example: a time ending
        // in 450 loads, one ending in 451 does not.
        if (!activity.isOurApp() || activity.isUserPro() || interstitialAd?.isLoaded == true || interstitialAd?.isLoading == true || System.currentTimeMillis() % 10 != 0L) return

        interstitialAd = InterstitialAd(context)
        interstitialAd?.adUnitId = getString(if (isGalrinexApp) R.string.grv_interstitial_ad_unit_id else R.string.grv_interstitial_ad_unit_id_shuffle)
        interstitialAd?.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                activity.interstitialAdClosed()
            }
        }
        val adRequest = AdRequest.Builder().build()
        interstitialAd?.loadAd(adRequest)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        handleOrientation(false)
    }

    /**
     * Tablet mode needs a smallest width of at least 600 and a sidebar chat in the layout;
     * landscape then uses the sidebar and portrait the transparent chat. On the first init
     * chatView is not yet assigned, so whether the chat was open is read only on later calls; an
     * open chat is closed on both views and opened again on the new one.
     */
    private fun handleOrientation(firstInit: Boolean) {
        "CallFragment orientation set to ${if (context!!.portrait) "portrait" else "landscape"}".logCs()
        val tabletMode = context!!.swWidth >= 600 && view!!.findViewById<View>(R.id.chat_sidebar) != null
        if (tabletMode) {
            view!!.findViewById<View>(R.id.chat_sidebar).findViewById<Button>(R.id.chat_screen_send_btn).setTextColor(resources.getColor(R.color.grv_galrinex_green))
            var keyboardOpened = false
            if (!firstInit && isFragmentVisible) {
                keyboardOpened = chatView.isVisible
            }

            chatView = if (context!!.landscape) view!!.findViewById<View>(R.id.chat_sidebar) as ChatView else view!!.findViewById<View>(R.id.chat_transparent) as ChatView

            if (isFragmentVisible) {
                (view!!.findViewById<View>(R.id.chat_sidebar) as ChatView).isTransparent = false
                view!!.findViewById<View>(R.id.chat_sidebar)?.beGone()
                returnFromChat()
                view!!.findViewById<View>(R.id.chat_transparent).beGone()
                maximizedLayout!!.layoutParams.width = context!!.usableScreenSize.x
                if (keyboardOpened) {
                    fullscreenToggled(false)
                    goToChat()
                }
                if (!firstInit) {
                    recheckCornerItems()
                }
            }
        } else {
            chatView = view!!.findViewById<View>(R.id.chat_transparent) as ChatView
        }

        // Each time, the stored chatMessages are handed to whichever chat view was chosen.
        chatView.callFragment = this
        chatView.addChatMessages(chatMessages)

        // A small screen in landscape does not show the banner, and it is hidden at once without a
        // fade.
        if (context!!.landscape && context!!.smallScreen) {
            hideAd(false)
        }

        if (view!!.findViewById<ImageView>(R.id.shuffle_hints_bottom_arrow) != null && context!!.smallerScreens) {
            (view!!.findViewById<ImageView>(R.id.shuffle_hints_bottom_arrow).layoutParams as RelativeLayout.LayoutParams).topMargin = context!!.px(if (context!!.portrait) 100 else 48)
        }

        setupPaddings()
        recheckScaleTypes()

        if (!firstInit && isFragmentVisible) {
            dragLayout.fullscreen = fullscreen
            refreshDragLayoutPosition()
        }

        checkCallDurationVisibility()

        // A one-shot listener: the indicator x needs its measured width, so it is placed after the
        // next layout.
        view!!.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                moveRecordingOrReportIndicatorX()
                view?.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })

        if (isFragmentVisible) {
            refreshAppParticipants()
        }

        // Cleared so createAd can build a banner sized for the new configuration.
        isAdLoading = false

        createAd()
        setupCalleeBackground(calleeBackgroundUrl)
    }

    /**
     * Each renderer takes the device orientation from its own context before its scale type is
     * checked again; in multiparty the maximized renderer is not in the map under its old key as a
     * rule, so it is done separately.
     */
    private fun recheckScaleTypes() {
        for (layout in participantLayouts.values) {
            layout.renderer.setDeviceOrientation(layout.renderer.context!!.orientationInt)
            layout.renderer.recheckScaleType()
        }

        if (isMultiparty) {
            maximizedRenderer.setDeviceOrientation(maximizedRenderer.context!!.orientationInt)
            maximizedRenderer.recheckScaleType()
        }
    }

    /**
     * The duration stays hidden until ICE connects; after that the landscapeSmaller flag is true
     * for smaller screens in portrait and hides it there too.
     */
    private fun checkCallDurationVisibility() {
        val landscapeSmaller = if (iceConnected) context!!.smallerScreens && context!!.portrait else false
        view!!.findViewById<TextView>(R.id.controlbar_call_duration).beGoneIf(landscapeSmaller || !iceConnected)
    }

    /**
     * The width of a right-side navigation bar goes into the right padding slot (the value named
     * leftPadding), so controls and chat stay clear of it.
     */
    private fun setupPaddings() {
        val leftPadding = if (context!!.navigationBarRight) context!!.navigationBarSize.x else 0

        val call_actions = view!!.findViewById<View>(R.id.call_actions)
        call_actions.setPadding(call_actions.paddingLeft, call_actions.context!!.statusBarHeight, leftPadding, call_actions.context!!.navigationBarHeight)
        val top_controlbar = view!!.findViewById<View>(R.id.top_controlbar)
        top_controlbar.setPadding(top_controlbar.paddingLeft, top_controlbar.paddingTop, leftPadding, top_controlbar.paddingBottom)
        val chat_transparent = view!!.findViewById<View>(R.id.chat_transparent)
        chat_transparent.setPadding(chat_transparent.paddingLeft, chat_transparent.paddingTop, leftPadding, chat_transparent.paddingBottom)

        // The activity margin is used in portrait or with the bar at the bottom; otherwise the
        // small margin.
        val margin = if (context!!.portrait || context!!.navigationBarBottom) context!!.activityMargin else context!!.smallMargin
        val buttons_call_layout = view!!.findViewById<RelativeLayout>(R.id.buttons_call_layout)
        buttons_call_layout.setPadding(buttons_call_layout.paddingLeft, buttons_call_layout.paddingTop, buttons_call_layout.paddingRight, margin.toInt())

        (view!!.findViewById<ImageView>(R.id.controlbar_gradient).layoutParams as FrameLayout.LayoutParams).topMargin = context!!.statusBarHeight
    }

    private fun updateVideoButtons(enable: Boolean) {
        view!!.findViewById<ImageView>(R.id.button_disable_video_call).isEnabled = enable
        view!!.findViewById<RelativeLayout>(R.id.controlbar_recording_holder_wrapper).isEnabled = enable
        view!!.findViewById<ImageView>(R.id.controlbar_switch_camera).isEnabled = enable
    }

    /**
     * The preview surface is set as a media overlay so it draws above the maximized surface, and
     * it fills its frame.
     */
    internal fun updateVideoView() {
        dragRenderer.setZOrderMediaOverlay(true)
        dragRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        handleMirrors()
        maximizedRenderer.requestLayout()
    }

    /**
     * When the camera goes off the preview is hidden and its progress dots show; when it comes on
     * the dots go.
     */
    fun localCameraToggled(enabled: Boolean) {
        if (!enabled) dragLayout.beInvisible()
        getDragRenderer().beVisibleIf(enabled)
        dragLayout.findViewById<FrameLayout>(R.id.video_progress_dots_holder).beGoneIf(enabled)
        updateVideoView()
    }

    /**
     * If the video flag is set, the sender is maximized and the call is one-to-one, the remote is
     * swapped in first. While recording, the sender layout is neither released nor rebuilt; when
     * the flag is not set an avatar snapshot is queued.
     */
    internal fun toggleDisableVideo() {
        val enabled = callActivity.peerController.videoCallEnabled
        if (enabled && isSenderMaximized() && !isMultiparty()) {
            val channel = getNonSenderChannel()
            toggleSelfie(channel)
        }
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
            // Only Update (GRV_OUTDATED_PROTOCOL_UPDATE, 3) opens the store listing and disconnects;
            // Ignore or cancel (the dialog reports the button constants) is forwarded as IGNORE.
            val choice = if (which == DialogInterface.BUTTON_POSITIVE) Galrinex.GRV_OUTDATED_PROTOCOL_UPDATE else Galrinex.GRV_OUTDATED_PROTOCOL_IGNORE
            if (choice != Galrinex.GRV_OUTDATED_PROTOCOL_UPDATE) {
                CallActivity.debugListener?.notifyOutdatedProtocol(choice)
                return
            }

            // Opens the store listing for this package, then leaves the call.
            goToPlaystore()
            callActivity.disconnectWithoutBackgrounding()
        }
        )
    }

    private fun goToPlaystore() {
        val uri = Uri.parse("market://details?id=${callActivity.packageName}")
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * On success the state becomes ACTIVE and the result becomes the file name. Gson reads numbers
     * as Double, so a whole value such as 1234.0 becomes "1234.mp4" while anything else keeps its
     * own text. On error the state is mapped from the error and listeners are told; the button is
     * refreshed in both cases.
     */
    fun handleStartRecordingCallback(message: WebSocketMessage) {
        if (message.error == null) {
            recordingButtonState = Recording.ACTIVE
            val filename = "${message.result.let { if (it is Double && it % 1 == 0.0) it.toLong() else it }}.mp4"
            CallActivity.eventsListener?.recordingFilename(filename)
        } else {
            RuntimeException("CallFragment start recording callback ${message.error}").logCs()
            handleStartRecordingError(message.error)
            handleRecordingStateChange()
        }
        updateRecordingButtonState()
    }

    fun handleStopRecordingCallback(message: WebSocketMessage) {
        // A "not recording" error counts as stopped, so the button goes back to ENABLED; other
        // errors keep it ACTIVE.
        if (message.error == null || message.error.isNotRecording()) {
            recordingButtonState = Recording.ENABLED
        } else {
            RuntimeException("CallFragment stop recording callback ${message.error}").logCs()
            recordingButtonState = Recording.ACTIVE
            handleRecordingStateChange()
        }
        updateRecordingButtonState()
    }

    /**
     * Over quota shows a toast and blocks the button; already recording counts as ACTIVE; not pro
     * or not in call disables and hides the button; an internal error allows another try.
     */
    private fun handleStartRecordingError(error: ErrorResponse) {
        "Received start recording error ${error.code}".logCs()
        if (error.isOverQuota()) {
            callActivity.toast(R.string.grv_rec_quota_reached)
            recordingButtonState = Recording.OVER_QUOTA
        } else if (error.isAlreadyRecording()) {
            recordingButtonState = Recording.ACTIVE
        } else if (error.isNotPro()) {
            recordingButtonState = Recording.DISABLED
            view!!.findViewById<RelativeLayout>(R.id.controlbar_recording_holder_wrapper)
                    .beInvisible()
        } else if (error.isNotInCall()) {
            recordingButtonState = Recording.DISABLED
            view!!.findViewById<RelativeLayout>(R.id.controlbar_recording_holder_wrapper)
                    .beInvisible()
        } else if (error.isInternalError()) {
            recordingButtonState = Recording.ENABLED
        }
    }

    /**
     * The untyped result is turned back into JSON and parsed as the token result, which then
     * drives the leave-a-message view.
     */
    fun handleHangupCallback(message: WebSocketMessage) {
        if (message.error == null && message.result != null) {
            val resultString = Gson().toJson(message.result)
            val resultObj = Gson().fromJson(resultString, UnavailabilityMessagingTokenResult::class.java)
            setupLeaveAMessage(resultObj.unavailabilityMessagingToken, isUnavailable = false)
        } else {
            RuntimeException("CallFragment hangup callback ${message.error}").logCs()
        }
    }

    /**
     * Works only with ICE connected and no request pending. OVER_QUOTA only shows a toast; ACTIVE
     * and ENABLED switch to IN_PROGRESS before sending stop or start, so a second tap before the
     * reply is ignored; DISABLED does nothing.
     */
    private fun recordingClicked(recordingLayout: String) {
        if (CallActivity.iceConnected && recordingButtonState != Recording.IN_PROGRESS) {
            "Recording button clicked in state ${recordingButtonState}".logCs()
            when (recordingButtonState) {
                Recording.OVER_QUOTA -> callActivity.toast(R.string.grv_rec_quota_reached)
                Recording.ACTIVE -> {
                    recordingButtonState = Recording.IN_PROGRESS
                    updateRecordingButtonState()
                    callActivity.sendStopRecording()
                }
                Recording.ENABLED -> {
                    recordingButtonState = Recording.IN_PROGRESS
                    updateRecordingButtonState()
                    callActivity.sendStartRecording(recordingLayout)
                }
                else -> Unit
            }
        }
    }

    /**
     * The indicator and its description share one line, a tiny margin below getTopY.
     */
    private fun updateRecordingIndicatorY() {
        val newY = getTopY() + resources.getDimension(R.dimen.grv_tiny_margin)
        view!!.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator).animate()
                .y(newY)
        view!!.findViewById<TextView>(R.id.call_recording_indicator_description).animate()
                .y(newY)
    }

    /**
     * Acts only when the state matches: enabling needs ENABLED and disabling needs ACTIVE, so
     * other calls are ignored. Example: toggleSDKRecording(true, 0) while ENABLED starts a
     * FOCUSING recording.
     */
    fun toggleSDKRecording(enable: Boolean, recordingLayout: Int) {
        // recordingLayout == 0 means focusing, any other value means tiled
        val newLayout = when (recordingLayout) {
            0 -> FOCUSING
            else -> TILED
        }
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
            val resultString = Gson().toJson(message.result)
            val resultObj = Gson().fromJson(resultString, GetStatusResult::class.java)
            // ownChannel is what handleRecordingStateChange compares with recordingIds; a missing
            // id leaves it empty.
            ownChannel = resultObj.id ?: ""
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

    /**
     * A null list is ignored. The sound and indicator are triggered when the list grew, for
     * example from empty to one id, and the indicator fades once it is empty; recordingIds is
     * replaced only after that comparison. Any recording sets areChannelsSplit.
     */
    fun updateRecordingIds(ids: Array<String>?) {
        if (ids == null) return

        isRecording = ids.isNotEmpty()

        toggleRecordingIndicatorVisibility(ids.size > recordingIds.size)

        recordingIds = ids

        if (isRecording) areChannelsSplit = true

        handleRecordingStateChange()
    }

    /**
     * Notifies the SDK user whether the local participant and the other side are recording.
     */
    private fun handleRecordingStateChange() {
        val isLocalRecording = recordingIds.contains(ownChannel)
        val isRemoteRecording = isOtherSideRecording()
        CallActivity.eventsListener?.recordingStateChanged(isLocalRecording, isRemoteRecording)
    }

    /**
     * Example with ownChannel "me": ["me"] gives false, ["x"] gives true, ["me", "x"] gives true,
     * and an empty list gives false.
     */
    private fun isOtherSideRecording(): Boolean {
        return if (recordingIds.isNotEmpty()) {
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

    /**
     * Translucent while disabled or over quota; a square while ACTIVE, a circle in every other
     * state; pulsing only while a request is pending.
     */
    fun updateRecordingButtonState() {
        "Updating recording button state to ${recordingButtonState}".logCs()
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

    /**
     * Only "full" changes the state, to OVER_QUOTA.
     */
    fun updateRecordingSpaceState(state: String?) {
        if (state == "full") {
            recordingButtonState = Recording.OVER_QUOTA
            updateRecordingButtonState()
        }
    }

    /**
     * In multiparty a maximized sender is first replaced by the first remote, so the layout
     * released is the one that holds the sender afterwards.
     */
    private fun releaseSenderLayout() {
        if (isMultiparty()) {
            if (isSenderMaximized()) {
                maximizeStaticLayout(getNonSenderChannel())
            }
        }
        participantLayouts[SENDER]!!.release()
    }

    private fun initSenderLayout() {
        participantLayouts[SENDER]!!.initialize(callActivity, callActivity.rootEglBase!!.eglBaseContext, hasLocalVideo = true)
    }

    /**
     * Returns the first key whose layout is this one, or "" if none; if several keys share the
     * layout, HashMap order decides.
     */
    private fun getLayoutChannel(layout: CallLayout): String {
        for ((channel, staticLayout) in participantLayouts) {
            if (staticLayout == layout) return channel
        }
        return ""
    }

    /** Updates the layouts, the chat and the reconnection warning to the new socket connection status. */
    internal fun notifySocketConnectionStatusChanged(isConnectionOK: Boolean) {
        // Posted to the UI thread and ignored until a maximized channel is known. Stripe
        // placeholders get their channel color when connected and dark otherwise; the preview's
        // connection changes only if it shows a remote or the call is multiparty.
        callActivity.runOnUiThread {
            if (isAdded && maximizedChannel.isNotEmpty()) {
                isOurConnectionOK = isConnectionOK

                participantLayouts.forEach {
                    it.value.setHasConnection(isConnectionOK)
                }

                stripeLayouts.forEach {
                    it.value.setHasConnection(isConnectionOK)
                    val color = when (isConnectionOK) {
                        true -> participantColors[it.key]!!
                        false -> getDarkAvatarColor()
                    }
                    it.value.findViewById<StaticLayout>(R.id.static_video_percent_layout).background =
                            ColorDrawable(color)
                }

                val maximizedColor: Int = if (isConnectionOK && maximizedLayout?.hasVideo == false) {
                    participantColors[maximizedChannel]!!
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

    /**
     * Works only after ICE connects; in tablet landscape the preview is kept within the bounds the
     * sidebar width changed.
     */
    private fun toggleChat() {
        if (!CallActivity.iceConnected) return

        if (chatView.isVisible()) {
            returnFromChat()
        } else {
            goToChat()
        }

        if (isTabletLandscape()) {
            dragLayout.checkBounds(false)
        }
    }

    /**
     * Tablet landscape opens the sidebar at one third of the width (1920 gives 640) and force-fits
     * both renderers; other layouts hide the stripe and control bar and show the transparent chat
     * only once its margin was set. The listener then adjusts the layout each time the message
     * list is laid out.
     */
    private fun goToChat() {
        logCs("CallFragment goToChat")

        activity.checkProximitySensor()
        if (isTabletLandscape()) {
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
                if (!isFragmentVisible) return

                val keyboardVisible = isKeyboardVisible()
                if (chatView == view.findViewById<View>(R.id.chat_transparent)) {
                    view.findViewById<ImageView>(R.id.controlbar_call_report).fadeOut()
                    // With the transparent chat the action buttons hide while the keyboard is
                    // open.
                    view.findViewById<View>(R.id.call_actions).beGoneIf(keyboardVisible)
                    activity.checkProximitySensor()
                } else {
                    view.findViewById<FrameLayout>(R.id.call_inner_frame).isClickable = keyboardVisible
                    // The maximized view shrinks to the usable width left beside the sidebar, and
                    // the stripe follows the new sidebar width.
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
        // the listener runs on the next layout pass, which nothing else may ask for
        chatView.requestLayout()
    }

    /**
     * Closes both chat variants the same way and reverses goToChat: sidebar width back to 0,
     * full-width maximized view, and force-fit removed unless the maximized channel shares its
     * screen. Outside tablet landscape the stripe comes back only in multiparty.
     */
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

        view.findViewById<RecyclerListView>(R.id.chat_messages).viewTreeObserver.removeOnGlobalLayoutListener(chatLayoutListener)

        view.findViewById<FrameLayout>(R.id.call_inner_frame).isClickable = false

        // In shuffle calls the report button comes back only when the fragment is visible and ICE
        // is connected.
        if (activity.isShuffleCall() && isFragmentVisible && CallActivity.iceConnected) {
            view.findViewById<ImageView>(R.id.controlbar_call_report).fadeIn()
        }
    }

    internal fun isTransparentChatVisible(): Boolean =
            chatView == view.findViewById<View>(R.id.chat_transparent) && chatView.isVisible()

    /**
     * Hidden by moving it to twice the screen height as well as hiding it, so showing it must set
     * y again.
     */
    private fun toggleMultipartyStripeVisibility(show: Boolean) {
        view.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder).y = if (show) {
            getStripeY()
        } else {
            (getRealScreenSize(context!!).y * 2).toFloat()
        }

        view.findViewById<HorizontalScrollView>(R.id.call_multiparty_stripe_holder).beVisibleIf(show)
    }

    /**
     * Unknown channels are ignored; in one-to-one calls without splitting the single remote key is
     * used. When the call first turns multiparty, the first remote gets its own thumbnail, its
     * stream moves there and it keeps the maximized marker; later, a maximized channel's stream
     * goes to the maximized renderer if its map entry is its thumbnail, otherwise to the
     * thumbnail.
     */
    internal fun remoteMediaStreamChanged(hasVideo: Boolean, channel: String) {
        if (channel !in participantChannels) return
        val channelString = if (isMultipartyOrRecording()) channel else getNonSenderChannel()

        participantLayouts[channelString]!!.setHasVideo(hasVideo)
        stripeLayouts[channelString]?.setHasVideo(hasVideo)

        streamsChanged()

        if (hasVideo) grabAvatar(channelString)

        if (channel == maximizedChannel && !isSenderMaximized()) {
            maximizedLayout!!.setHasVideo(hasVideo)
        }

        if (isMultiparty()) {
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
                    val targetLayout = if (stripeLayouts[channel] == participantLayouts[channel]) {
                        maximizedLayout
                    } else {
                        stripeLayouts[channel]
                    }

                    activity.peerController.updateStreamRenderer(channel, targetLayout!!.getRenderer(), true)
                }
            }
        }

        if (isMultiparty() && stripeLayouts[channelString] is StaticLayout) {
            (stripeLayouts[channelString] as StaticLayout).stopProgressDots()
        }

        if (channelString == maximizedChannel) updateMaximizedRendererColor()
    }

    /**
     * Kept in chatMessages so handleOrientation can hand them to a new chat view; a hidden chat
     * shows the unread icon and a pulse.
     */
    internal fun chatMessageReceived(chatMessage: ChatMessage) {
        chatMessages.add(chatMessage)
        chatView.handleMessage(chatMessage)
        if (!isChatVisible()) {
            view.findViewById<ImageView>(R.id.button_chat)
                    .setImageResource(R.drawable.grv_ic_chat_unread)
            view.findViewById<ImageView>(R.id.button_chat_pulse).beVisible()
            view.findViewById<ImageView>(R.id.button_chat_pulse).startAnimation(
                    AnimationUtils.loadAnimation(context, R.anim.grv_chat_indicator_pulsing))
        }
    }

    internal fun sendChatMessage(chatMessage: ChatMessage) {
        chatMessages.add(chatMessage)
        activity.sendChatMessage(chatMessage)
    }

    /**
     * The preview's progress dots stop while paused, but only after the fragment became visible.
     */
    override fun onPause() {
        super.onPause()
        if (isFragmentVisible) {
            dragLayout.findViewById<ProgressDots>(R.id.video_progress_dots).stopProgress()
        }
    }

    /**
     * Returns the older of two dotted versions, compared part by part as numbers. An empty oldest
     * yields protocolVersion. Example: "1.2" vs "1.3" gives "1.2"; equal parts give protocolVersion.
     */
    fun getOlderProtocolVersion(oldest: String, protocolVersion: String): String {
        if (oldest.isEmpty()) return protocolVersion

        val oldestParts = oldest.split(".")
        val versionParts = protocolVersion.split(".")
        oldestParts.forEachIndexed { index, part ->
            if (versionParts.size > index) {
                val oldestNumber = part.toIntOrNull()
                val versionNumber = versionParts[index].toIntOrNull()
                // Parts are compared as numbers when both parse, otherwise as text. Example:
                // "1.10" against "1.9" gives 10 greater than 9, so "1.9" is returned; "1" against
                // "1.2" runs out of parts and returns protocolVersion.
                val order = if (oldestNumber != null && versionNumber != null) oldestNumber.compareTo(versionNumber) else part.compareTo(versionParts[index])
                if (order < 0) return oldest
                if (order > 0) return protocolVersion
            }
        }
        return protocolVersion
    }

    /**
     * Needs a non-empty token, a live activity and a stub that is still uninflated, which holds
     * only for the first call. The message view then takes the screen, the local renderer is
     * released and the preview hidden.
     */
    internal fun setupLeaveAMessage(token: String?, isUnavailable: Boolean) {
        logCs("CallFragment setupLeaveAMessage")
        if (token != null && token.isNotEmpty() && !activity.isDestroyed
                && view!!.findViewById<ViewStub>(R.id.leave_message_stub) != null) {
            activity.removeUiFlags()
            view!!.findViewById<ViewStub>(R.id.leave_message_stub).inflate()
            view!!.findViewById<LeaveAMessageView>(R.id.leave_message)
                    .updateCalleeName(activity.callConnectionParameters?.directCode, isUnavailable)
            view!!.findViewById<LeaveAMessageView>(R.id.leave_message).setToken(token)
            activity.scheduleEndSound()
            localRenderer.release()
            dragLayout.beInvisible()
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
        // The id is recorded only while attached and ICE-connected; the delayed check runs
        // regardless and tests those conditions again.
        if (isAdded) if (CallActivity.iceConnected) disconnectedIds.add(id)

        Handler().postDelayed({ showRemoteProblems(id) }, 1000)
    }

    /**
     * The channel's layouts go dark and disconnected. In one-to-one calls the preview and chat
     * show it as well, and the warning becomes visible only if the channel is maximized.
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
            view!!.findViewById<RelativeLayout>(R.id.call_reconnection_warning_holder).fadeIn()
        }
    }

    //basically, this removes the alert from video
    internal fun remoteProblemStopped(id: String) {
        // The channel's colors come back; the shared warning and the preview connection return
        // only once no remote id is still disconnected.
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

            if (disconnectedIds.isEmpty()) {
                toggleReconnectionWarning(isConnectionOK = true, isLocalConnection = false)
                view!!.findViewById<RelativeLayout>(
                        R.id.call_reconnection_warning_holder).fadeOut()
                dragLayout.setHasConnection(true)
            }

            if (!isMultiparty()) chatView.setConnectionStatus(true)
        }
    }

    /**
     * Only sets the text when there is a problem; visibility is left to the callers.
     */
    private fun toggleReconnectionWarning(isConnectionOK: Boolean, isLocalConnection: Boolean) {
        if (!isConnectionOK) {
            val warningText = view!!.findViewById<TextView>(R.id.call_reconnection_warning)
            warningText.text = getReconnectionText(isLocalConnection)
        }
    }

    /**
     * The remote-issue text is used only for a remote problem in multiparty while our own
     * connection is fine; every other case shows local reconnecting.
     */
    private fun getReconnectionText(isLocalConnection: Boolean): String = getString(
            if (!isLocalConnection && isOurConnectionOK && isMultiparty()) {
                R.string.grv_remote_connection_issues
            } else {
                R.string.grv_local_reconnecting
            })

    /**
     * A true receiving flag ends the problem; false or missing starts one. The message must carry
     * an id.
     */
    internal fun onMedia(message: WebSocketMessage) {
        if (message.receiving == true) {
            remoteProblemStopped(message.id!!)
        } else {
            remoteProblemStarted(message.id!!)
        }
    }

    /**
     * One-to-one calls ignore this. Dropping to two channels hides the stripe, brings a remote in
     * if the leaver was maximized, and then either clicks the preview to swap a maximized sender
     * out or rebinds the sender to the preview. With more than two left a remote is maximized; the
     * leaver's thumbnail and layout are removed last.
     */
    internal fun callerLeft(channel: String) {
        logCs("CallFragment caller left $channel, at ${participantChannels.size} participants")
        if (participantChannels.size <= 2) return // Ignore this message if 1on1 call

        participantChannels.remove(channel)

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
                stripeLayouts.remove(channel))

        logCs("CallFragment removing participantLayout $channel")
        participantLayouts[channel]?.release()
        participantLayouts.remove(channel)
    }

    /**
     * The local renderer is released whenever SENDER is registered. Remote layouts are released
     * only when asked for and with no channel given; with a channel nothing remote is released.
     */
    internal fun releaseRenderers(releaseRemoteRenderer: Boolean, channel: String = "") {
        if (participantLayouts[SENDER] != null) {
            logCs("CallFragment releasing local renderer")
            localRenderer.release()
        }

        if (releaseRemoteRenderer && channel == "") {
            logCs("CallFragment releasing renderer $channel")
            participantLayouts.values.forEach { it.release() }
        }
    }

    /**
     * Stops the waiting dots and destroys the banner, if either exists.
     */
    override fun onDestroy() {
        super.onDestroy()
        waitingView?.stopDots()
        topAdView?.destroy()
    }
}
