package com.galrinex.sdk.fragments

import android.content.res.Configuration
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.beGone
import com.galrinex.sdk.extensions.beGoneIf
import com.galrinex.sdk.extensions.beInvisible
import com.galrinex.sdk.extensions.fadeOut
import com.galrinex.sdk.extensions.isGone
import com.galrinex.sdk.extensions.isVisible
import com.galrinex.sdk.extensions.logCs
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
import com.galrinex.sdk.model.ChatMessage
import com.galrinex.sdk.ui.CallActivity
import com.galrinex.sdk.ui.CallActivity.Companion.iceConnected
import com.galrinex.sdk.ui.CallActivity.Companion.isGalrinexApp
import com.galrinex.sdk.ui.CallActivity.Companion.isShuffleApp
import com.galrinex.sdk.ui.CallActivity.Companion.topAdHeight
import com.galrinex.sdk.ui.CallLayout
import com.galrinex.sdk.ui.CallRecordingIndicator
import com.galrinex.sdk.ui.ChatView
import com.galrinex.sdk.ui.DragLayout
import com.galrinex.sdk.ui.StaticLayout
import org.webrtc.RendererCommon

/**
 * Fragment that shows the call screen.
 */
class CallFragment : Fragment() {

    private lateinit var activity: CallActivity
    private lateinit var chatView: ChatView
    private lateinit var dragLayout: DragLayout

    private var chatMessages: ArrayList<ChatMessage>? = null
    private var calleeBackgroundUrl: String? = null

    private var fullscreen = false
    private var isAdLoading = false
    private var isFragmentVisible = false

    private var maximizedLayout: StaticLayout? = null
    private var interstitialAd: InterstitialAd? = null
    private var topAdView: AdView? = null
    private var shouldShowTopAd: Boolean = false

    private fun tryShowAd() {
        if (checkShouldShowTopAd()) {
            setupAd()
        }
    }

    /**
     * Needs portrait or a larger screen, no ICE connection yet and no direct code. A layout
     * without the shuffle hints holder counts as hidden. view!! throws if the fragment has no view
     * yet.
     */
    private fun checkShouldShowTopAd(): Boolean = shouldShowTopAd && !activity.isDestroyed && !iceConnected && (context!!.portrait || !context!!.smallScreen) && !activity.isDirectCode() && view!!.findViewById<RelativeLayout>(R.id.shuffle_hints_holder)?.isGone ?: true

    private fun setupAd() {
        // Any other app returns here, so MobileAds is never initialized and no ad is created.
        val adAppId = when {
            isGalrinexApp -> "ADMOB_APP_ID_GALRINEX"
            isShuffleApp -> "ADMOB_APP_ID_SHUFFLE"
            else -> return
        }
        MobileAds.initialize(context, adAppId)
        createAd()
    }

    private fun adLoaded() {
        // Stores the ad height before recalculating, so the drag layout and the control bar both
        // use it. A missing ad view gives 0.
        topAdHeight = topAdView?.height ?: 0
        dragLayout.recalculatePosition()
        view!!.findViewById<RelativeLayout>(R.id.controlbar_layout).animate().y(topAdHeight.toFloat())
    }

    internal fun hideAd(animate: Boolean = true) {
        if (topAdView?.isVisible == true) {
            topAdView?.pause()
            if (animate) {
                topAdView?.fadeOut()
            } else {
                topAdView?.beInvisible()
            }
            // Reset before recalculating so the drag layout can use the freed space. The
            // visibility check makes repeated calls do nothing.
            topAdHeight = 0
            dragLayout.recalculatePosition()
            view!!.findViewById<RelativeLayout>(R.id.controlbar_layout).animate().y(0F)
        }
    }

    private fun setupInterstitialAd() {
        // Requests an interstitial only for non-pro users of our own apps, never while one is
        // loaded or loading, and only when the current millisecond count ends in 0 (about one
        // attempt in ten). For example, 1234567890 passes and 1234567891 returns.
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

    private fun handleOrientation(firstInit: Boolean) {
        "CallFragment orientation set to ${if (context!!.portrait) "portrait" else "landscape"}".logCs()
        // Tablet mode needs a smallest width of at least 600 and a layout that contains the chat
        // sidebar.
        val tabletMode = context!!.swWidth >= 600 && view!!.findViewById<View>(R.id.chat_sidebar) != null
        if (tabletMode) {
            view!!.findViewById<View>(R.id.chat_sidebar).findViewById<Button>(R.id.chat_screen_send_btn).setTextColor(resources.getColor(R.color.grv_galrinex_green))
            var keyboardOpened = false
            // Reads the visibility of the chat view that was active before it is reassigned below.
            // On first init chatView is not yet set, so reading it would throw.
            if (!firstInit && isFragmentVisible) {
                keyboardOpened = chatView.isVisible
            }

            chatView = if (context!!.landscape) view!!.findViewById<View>(R.id.chat_sidebar) as ChatView else view!!.findViewById<View>(R.id.chat_transparent) as ChatView

            if (isFragmentVisible) {
                (view!!.findViewById<View>(R.id.chat_sidebar) as ChatView).setTransparent(false)
                view!!.findViewById<View>(R.id.chat_sidebar)?.beGone()
                returnFromChat()
                view!!.findViewById<View>(R.id.chat_transparent).beGone()
                // Throws if maximizedLayout has not been assigned.
                maximizedLayout!!.layoutParams.width = context!!.usableScreenSize.x
                // Both chat views were just hidden, so a chat that was open is reopened on the
                // view picked for the new orientation.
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

        chatView.setCallFragment(this)
        chatView.addChatMessages(chatMessages)

        // Small screens in landscape hide the ad at once, with no fade.
        if (context!!.landscape && context!!.smallScreen) {
            hideAd(false)
        }

        if (view!!.findViewById<ImageView>(R.id.shuffle_hints_bottom_arrow) != null && context!!.smallerScreens) {
            (view!!.findViewById<ImageView>(R.id.shuffle_hints_bottom_arrow).layoutParams as RelativeLayout.LayoutParams).topMargin = context!!.px(if (context!!.portrait) 100 else 48)
        }

        setupPaddings()
        recheckScaleTypes()

        // Skipped on first init and while the fragment is not visible.
        if (!firstInit && isFragmentVisible) {
            dragLayout.setFullscreen(fullscreen)
            refreshDragLayoutPosition()
        }

        checkCallDurationVisibility()

        // One-shot listener that removes itself after the first layout, so the indicator is moved
        // once its size is known. It uses view? because the view may be gone by then.
        view!!.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                moveRecordingOrReportIndicatorX()
                view?.findViewById<CallRecordingIndicator>(R.id.call_recording_indicator)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })

        if (isFragmentVisible) {
            refreshAppParticipants()
        }

        // Cleared before createAd so a fresh ad can be requested after an orientation change.
        isAdLoading = false

        createAd()
        setupCalleeBackground(calleeBackgroundUrl)
    }

    private fun recheckScaleTypes() {
        for (layout in participantLayouts.values) {
            layout.renderer.setDeviceOrientation(layout.renderer.context!!.orientationInt)
            layout.renderer.recheckScaleType()
        }

        // The maximized renderer is only rechecked in multiparty calls.
        if (isMultiparty) {
            maximizedRenderer.setDeviceOrientation(maximizedRenderer.context!!.orientationInt)
            maximizedRenderer.recheckScaleType()
        }
    }

    private fun checkCallDurationVisibility() {
        // The duration is hidden until ICE connects. Once connected, it is also hidden on smaller
        // screens in portrait.
        val landscapeSmaller = if (iceConnected) context!!.smallerScreens && context!!.portrait else false
        view!!.findViewById<TextView>(R.id.controlbar_call_duration).beGoneIf(landscapeSmaller || !iceConnected)
    }

    private fun setupPaddings() {
        // With the navigation bar on the right, its width becomes the right padding of the views
        // below so that they clear the bar.
        val leftPadding = if (context!!.navigationBarRight) context!!.navigationBarSize.x else 0

        val call_actions = view!!.findViewById<View>(R.id.call_actions)
        call_actions.setPadding(call_actions.paddingLeft, call_actions.context!!.statusBarHeight, leftPadding, call_actions.context!!.navigationBarHeight)
        val top_controlbar = view!!.findViewById<View>(R.id.top_controlbar)
        top_controlbar.setPadding(top_controlbar.paddingLeft, top_controlbar.paddingTop, leftPadding, top_controlbar.paddingBottom)
        val chat_transparent = view!!.findViewById<View>(R.id.chat_transparent)
        chat_transparent.setPadding(chat_transparent.paddingLeft, chat_transparent.paddingTop, leftPadding, chat_transparent.paddingBottom)

        // Full activity margin in portrait or with a bottom navigation bar, otherwise the small
        // margin.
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

    internal fun updateVideoView() {
        // Draws the drag renderer's surface above the maximized renderer's surface.
        dragRenderer.setZOrderMediaOverlay(true)
        dragRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        handleMirrors()
        maximizedRenderer.requestLayout()
    }

    companion object {
        /**
         * Companion state is shared by every CallFragment instance and outlives any single one.
         */
        private var participantLayouts: MutableMap<String, CallLayout> = HashMap()
    }
}
