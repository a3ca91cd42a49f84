package com.galrinex.sdk.fragments

import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.support.v4.app.Fragment
import android.text.Html
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.beGone
import com.galrinex.sdk.extensions.beInvisible
import com.galrinex.sdk.extensions.beVisible
import com.galrinex.sdk.extensions.fadeIn
import com.galrinex.sdk.extensions.fadeOut
import com.galrinex.sdk.extensions.formatTime
import com.galrinex.sdk.extensions.getActivityMargin
import com.galrinex.sdk.extensions.getNavigationBarRight
import com.galrinex.sdk.extensions.getNavigationBarSize
import com.galrinex.sdk.extensions.getRealScreenSize
import com.galrinex.sdk.extensions.getStatusBarHeight
import com.galrinex.sdk.extensions.isLTRLayout
import com.galrinex.sdk.extensions.logCs
import com.galrinex.sdk.model.SENDER
import com.galrinex.sdk.model.response.WebSocketMessage
import com.galrinex.sdk.ui.CallActivity
import com.galrinex.sdk.ui.ShuffleWaitingView
import com.galrinex.sdk.ui.StaticLayout

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.functions.Action1
import rx.schedulers.TimeInterval

class CallFragment : Fragment() {

    companion object {
        private const val FADE_DURATION = 300L
    }

    private var holder: View? = null

    private lateinit var activity: CallActivity

    private var topAdView: AdView? = null
    private var isAdLoading = false

    private val SHUFFLE_HINTS_HIDE_DELAY = 0L

    private var isOurConnectionOK = false
    private var isRoomLocked = false
    private var calleeBackgroundUrl: String? = null

    private var multipartyCountdownStatus: MultipartyCountdown = MultipartyCountdown.HIDDEN
    private lateinit var shuffleHintsHandler: Handler
    private lateinit var screenSharingChannels: ArrayList<String>
    private lateinit var participantColors: HashMap<String, Int>

    private var maximizedLayout: StaticLayout? = null
    private var maximizedChannel: String? = null
    private var multipartyCountdownSeconds = 0

    enum class MultipartyCountdown {
        HIDDEN, SHOWN, TICKING
    }

    private fun updateMaximizedRendererColor() {
        logCs("CallFragment update maximized renderer color. Channel $maximizedChannel, layout $maximizedLayout")
        // Dark when the tile shows video, the peer has no connection, or our own connection is
        // down. Otherwise it uses the participant's color, and the !! throws if the channel has no
        // color entry.
        val color = if (maximizedLayout!!.hasVideo || !maximizedLayout!!.hasConnection || !isOurConnectionOK)
            darkAvatarColor
        else
            participantColors[maximizedChannel]!!

        maximizedLayout!!.findViewById<StaticLayout>(R.id.static_video_percent_layout)
                .background = (ColorDrawable(color))
    }

    internal fun showShuffleHints() {
        logCs("CallFragment show shuffle hints")
        // inflate() replaces the stub in the hierarchy, so a second call on the same view finds no
        // stub.
        view!!.findViewById<ViewStub>(R.id.shuffle_hints_stub).inflate()

        val context = requireContext()
        // Hint graphics are shifted down by the status bar height so they sit below it.
        val top = getStatusBarHeight(context)
        view!!.findViewById<ImageView>(R.id.shuffle_hints_report_user).apply { y += top }
        view!!.findViewById<ImageView>(R.id.shuffle_hints_top_arrow).apply { y += top }
        view!!.findViewById<ImageView>(R.id.shuffle_hints_top_text).apply { y += top }
        view!!.findViewById<ShuffleWaitingView>(R.id.shuffle_waiting_view)?.beGone()

        view!!.findViewById<RelativeLayout>(R.id.shuffle_hints_holder)?.setOnClickListener { hideShuffleHints() }
        // With a delay of 0, the hide runs on the handler's next message pass.
        shuffleHintsHandler.postDelayed({ hideShuffleHints() }, SHUFFLE_HINTS_HIDE_DELAY)
    }

    private fun hideShuffleHints() {
        logCs("CallFragment hide shuffle hints")
        // A click or the delayed hide can arrive after the activity is destroyed.
        if (activity.isDestroyed) {
            return
        }

        // Cancels the pending auto-hide so join and ping are not sent a second time by the timer.
        shuffleHintsHandler.removeCallbacksAndMessages(null)

        view!!.findViewById<RelativeLayout>(R.id.shuffle_hints_holder)?.beGone()
        view!!.findViewById<ShuffleWaitingView>(R.id.shuffle_waiting_view).beVisible()

        activity.sendJoin()
        activity.schedulePing()
        checkShouldShowTopAd()
    }

    internal fun onRenegotiationStarted(channel: String) {
        updateVideoButtons(false)
    }

    internal fun onRenegotiationEnded(channel: String) {
        updateVideoButtons(true)
    }

    /**
     * A null time hides the countdown. Only the first non-null time received while HIDDEN sets the
     * seconds, and later times are ignored until it is hidden again.
     */
    internal fun onCallTimeoutChanged(message: WebSocketMessage) {
        if (message.time == null) {
            view!!.findViewById<TextView>(R.id.multiparty_countdown).fadeOut()
            multipartyCountdownStatus = MultipartyCountdown.HIDDEN
        } else if (multipartyCountdownStatus == MultipartyCountdown.HIDDEN) {
            multipartyCountdownStatus = MultipartyCountdown.SHOWN
            // Milliseconds to whole seconds, for example 90500 becomes 90.
            multipartyCountdownSeconds = message.time!! / 1000

            val text = String.format(getString(R.string.grv_peer_to_peer_countdown), formatTime(multipartyCountdownSeconds))
            view!!.findViewById<TextView>(R.id.multiparty_countdown).text = Html.fromHtml(text)
            view!!.findViewById<TextView>(R.id.multiparty_countdown).x = multipartyCountdownX
            view!!.findViewById<TextView>(R.id.multiparty_countdown).fadeIn()
        }
    }

    private fun startMultipartyCountdown() {
        multipartyCountdownStatus = MultipartyCountdown.TICKING

        // Each tick shows the current value and then decrements it. The interval ends once the
        // status returns to HIDDEN.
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

    private fun toggleRoomLock() {
        // The local flag flips before sending. onRoomLockChanged later overwrites it with the
        // received state.
        isRoomLocked = !isRoomLocked
        activity.sendRoomLockChanged(isRoomLocked)
    }

    internal fun onRoomLockChanged(locked: Boolean) {
        // Fragment is not attached, exit.
        if (!isAdded) {
            return
        }

        isRoomLocked = locked
        // Locked, LTR puts the lock at 0. In RTL it goes past the share and code widths plus the
        // activity margin. Unlocked, LTR puts it at the share button's right edge and RTL at 0.
        var newPosition = 0f
        if (locked) {
            view!!.findViewById<ImageView>(R.id.controlbar_lock)
                    .setImageResource(R.drawable.grv_ic_locked)

            view!!.findViewById<TextView>(R.id.controlbar_code).fadeOut()

            // The lock moves only after the share button has faded out.
            view!!.findViewById<ImageView>(R.id.controlbar_share).animate().alpha(0f)
                    .withEndAction {
                        view!!.findViewById<ImageView>(R.id.controlbar_share)?.beInvisible()

                        newPosition = if (isLTRLayout(requireContext())) {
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

            if (isLTRLayout(requireContext())) {
                newPosition = view!!.findViewById<ImageView>(R.id.controlbar_share).right.toFloat()
            }

            view!!.findViewById<ImageView>(R.id.controlbar_lock).animate()
                    .setDuration(FADE_DURATION)
                    .x(newPosition)

            view!!.findViewById<TextView>(R.id.controlbar_code).fadeIn()
            view!!.findViewById<ImageView>(R.id.controlbar_share).fadeIn()
        }
    }

    internal fun updateFitting(message: WebSocketMessage) {
        var channel = message.channel!!
        // In one-to-one calls the renderer is always the other party's, whatever channel the
        // message names.
        if (!isMultiparty) {
            channel = nonSenderChannel
        }

        // "fit" marks the channel as screen sharing and forces fit on its renderer. Any other mode
        // clears force-fit on both the drag and maximized renderers.
        if (message.mode == "fit") {
            screenSharingChannels.add(channel)
            getRendererForChannel(channel).toggleForceFit(true)
        } else {
            screenSharingChannels.remove(channel)
            dragRenderer.toggleForceFit(false)
            maximizedRenderer.toggleForceFit(false)
        }

        // Does nothing when there is no sender connection.
        activity.peerController.getPeerConnection(SENDER)?.sdpObserver?.streamChanged = true
    }

    internal fun setupCalleeBranding(username: String) {
        logCs("CallFragment setup callee branding")

        Thread(CallFragmentSetupCalleeBranding(this, username)).start()
    }

    internal fun setupCalleeLogo(url: String?) {
        // A null or empty URL leaves the avatar hidden.
        if (url?.isNotEmpty() == true) {
            view!!.findViewById<ImageView>(R.id.direct_call_callee_avatar)
                    .beVisible()

            Glide.with(requireContext()).load(url).into(view!!.findViewById(R.id.direct_call_callee_avatar))
        }
    }

    internal fun setupCalleeBackground(url: String?) {
        if (url?.isNotEmpty() == true) {
            calleeBackgroundUrl = url

            view!!.findViewById<ImageView>(R.id.direct_call_callee_background)
                    .beVisible()

            // Decodes at the real screen size and center-crops to fill the full screen.
            val options = RequestOptions()
                    .centerCrop()
                    .override(getRealScreenSize(requireContext()).x, getRealScreenSize(requireContext()).y)
            Glide.with(requireContext())
                    .load(url)
                    .apply(options)
                    .into(view!!.findViewById(R.id.direct_call_callee_background))
        }
    }

    private fun createAd() {
        if (!activity.isOurApp) {
            return
        }

        // isAdLoading keeps a second load from starting while one is pending. The previous AdView
        // is destroyed and removed from the holder before it is replaced.
        if (checkShouldShowTopAd() && !isAdLoading) {
            topAdView?.destroy()
            holder!!.findViewById<FrameLayout>(R.id.top_ad_holder).removeView(topAdView)
            isAdLoading = true

            val adParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            // With the navigation bar on the right, the right margin keeps the banner clear of it.
            if (getNavigationBarRight(requireContext())) {
                adParams.rightMargin = getNavigationBarSize(requireContext()).x
            }
            topAdView = AdView(requireContext()).apply {
                beVisible()
                adSize = AdSize.SMART_BANNER
                adUnitId = getString(if (CallActivity.isGalrinexApp()) R.string.grv_top_ad_unit_id else R.string.grv_top_ad_unit_id_shuffle)
                // Places the banner just below the status bar.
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

                    // The listener can fire after the fragment is detached or the activity is
                    // destroyed, so it touches no views unless everything is still attached.
                    if (activity.isDestroyed || context == null || !isAdded || topAdView == null) {
                        return
                    }

                    isAdLoading = false

                    // Whether to show the ad is checked again because the conditions may have
                    // changed while the ad was loading.
                    if (checkShouldShowTopAd()) {
                        adLoaded()
                    } else {
                        hideAd()
                    }
                }
            }
        }
    }
}
