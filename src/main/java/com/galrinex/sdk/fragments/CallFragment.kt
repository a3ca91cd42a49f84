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

class CallFragment : Fragment() {

    enum class Recording {
        DISABLED,
        ENABLED,
        IN_PROGRESS,
        ACTIVE,
        OVER_QUOTA
    }

    /**
     * Shared by every CallFragment instance, so initVariables() resets these whenever the fragment
     * is initialised again.
     */
    companion object {
        private var areChannelsSplit = false
        private var isRecording = false
        private var participantLayouts: MutableMap<String, CallLayout> = HashMap()
        private var stripeLayouts: MutableMap<String, CallLayout> = HashMap()
        private var receiverPeerConnectionChannel = SENDER
    }

    private var holder: View? = null

    private lateinit var activity: CallActivity
    private lateinit var chatView: ChatView

    private var wasChatBottomMarginSet = false
    private var chatLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private val RECORDING_INDICATOR_FADEOUT_DELAY = 3000L
    private val SHUFFLE_HINTS_HIDE_DELAY = 10000L

    private val AVATAR_GRAB_DELAY = 2000L

    private lateinit var dragLayout: DragLayout
    private var fullscreen = false

    internal var interstitialAd: InterstitialAd? = null
    private var isAdLoading = false
    private var isChatDisabled = false
    internal var isRoomLocked = false
    private var maximizedLayout: StaticLayout? = null
    private var multipartyCountdownSeconds = 0
    private var shouldShowTopAd = false
    private var sidebarChatWidth = 0
    private var topAdView: AdView? = null
    private var waInitialAddedOnStripe = false
    private var waitingView: WaitingView? = null

    internal var chatMessages = ArrayList<ChatMessage>()
    internal var participantAvatars = HashMap<String, ChatAvatar>()
    internal var participantColors = HashMap<String, Int>()
    internal var callCode = ""
    internal var ownChannel = ""
    internal var reconnectionTimeout = 50

    private var recordingButtonState = Recording.ENABLED
    private var recordingIds = arrayOf<String>()
    private var maximizedChannel = ""
    private var participantChannels = ArrayList<String>()
    private var screenSharingChannels = ArrayList<String>()
    private var muteStates = HashMap<String, Boolean>()
    private var disconnectedIds = HashSet<String>()
    private var calleeBackgroundUrl = ""

    private var multipartyCountdownStatus = MultipartyCountdown.HIDDEN

    private var shuffleHintsHandler = Handler()

    private var isOurConnectionOK = true

    /**
     * Must run before initDragLayout() in initFragment(), because it replaces participantLayouts
     * and would otherwise drop the sender's drag layout entry.
     */
    private fun initVariables() {
        logCs("CallFragment initVariables()")
        // The own stream starts out unmuted.
        muteStates[SENDER] = false
        receiverPeerConnectionChannel = SENDER
        participantLayouts = HashMap()
        stripeLayouts = HashMap()
        isRecording = false
        areChannelsSplit = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        holder = inflater.inflate(R.layout.grv_fragment_call, container, false)!!
        // Throws ClassCastException if the host activity is not a CallActivity; every later use of
        // `activity` relies on this cast.
        activity = getActivity() as CallActivity
        return holder!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPaddings()
        setupWaitingView()

        // Covers setMenuVisibility(true) arriving before the view existed, when it could not
        // initialise; together the two paths make sure initialisation happens once the view exists
        // and the fragment is visible.
        if (isFragmentVisible) initFragment()
    }

    private var isFragmentVisible = false

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        logCs("CallFragment set menu visibility $menuVisible")
        isFragmentVisible = menuVisible
        // Before onCreateView the holder is null, so only the visibility flag is stored here.
        if (holder != null) {
            if (isFragmentVisible) {
                initFragment()
            } else {
                // Leaving the visible page releases renderers; becoming visible again runs the
                // full initialisation once more.
                releaseRenderers(true)
            }
        }
    }

    private fun initFragment() {
        initVariables()
        initButtons()
        initDragLayout()

        // Setup static layout
        maximizedLayout = activity.layoutInflater
                .inflate(R.layout.grv_static_renderer_layout, view!!.findViewById<RelativeLayout>(R.id.call_statics_holder), false) as StaticLayout

        maximizedLayout!!.findViewById<ImageView>(R.id.static_video_placeholder).beGone()
        // Hidden for now, but loaded with the large avatar so it is ready when shown.
        maximizedLayout!!.findViewById<ImageView>(R.id.static_video_placeholder).setImageDrawable(maximizedLayout!!.resources.getDrawable(R.drawable.grv_avatar_large))
        maximizedLayout!!.findViewById<FrameLayout>(R.id.static_video_progress_dots_holder).beGone()
        setDarkMaximizedBackground()
        view!!.findViewById<RelativeLayout>(R.id.call_statics_holder).addView(maximizedLayout)

        maximizedLayout!!.setIsMaximized()
        participantLayouts[""] = maximizedLayout!!
        logCs("CallFragment filling empty participantLayouts with $maximizedLayout")

        if (waitingView is ShuffleWaitingView) {
            (waitingView as ShuffleWaitingView).showProgress()
            waitingView!!.startDots()
        }

        activity.fragmentCreated()

        handleOrientation(true)

        updateRecordingIndicatorY()

        refreshAppParticipants()

        // Keeps the countdown text aligned with the same top offset used by the other overlay
        // items.
        view!!.findViewById<TextView>(R.id.multiparty_countdown).y = getTopY()

        checkKeepScreenOnState()
    }

    private fun initDragLayout() {
        dragLayout = view!!.findViewById<ViewStub>(R.id.drag_layout_stub)
            .inflate() as DragLayout
        // The drag layout starts as the non-maximized preview of the own (SENDER) stream.
        markMaximizedDraglayout(false)
        participantChannels.add(SENDER)

        participantLayouts[SENDER] = dragLayout
        logCs("CallFragment filling sender participantLayouts with $dragLayout")

        dragLayout.findViewById<FrameLayout>(R.id.video_surface_renderer_frame).setOnClickListener {
            toggleSelfie(getLayoutChannel(dragLayout))
        }

        activity.bind(dragLayout.observePreviewPosition, Action1<DragLayout.Position> {
            // Position updates can still arrive while the activity is being destroyed; moving
            // views then is skipped.
            if (!activity.isDestroyed) moveAllCornerItems()
        })
    }

    enum class MultipartyCountdown {
        HIDDEN,
        SHOWN,
        TICKING
    }
}
