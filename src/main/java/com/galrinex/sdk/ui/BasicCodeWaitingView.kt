/*
 * Waiting screen shown while a call connects: it shows the call link with share buttons and
 * updates a progress line as the connection advances. viewAdded sets which share buttons are
 * visible, and initCallParams stores the call code and writes the link. socketConnected starts a
 * timer that alternates the progress text until ICE connects. connectedToRoom writes the
 * "establishing" text, which the timer checks before overwriting anything. Several methods cast
 * the context to CallActivity, so the view only works inside that activity.
 */
package com.galrinex.sdk.ui

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.FacebookSdk
import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.beVisibleIf
import com.galrinex.sdk.extensions.copyToClipboard
import com.galrinex.sdk.extensions.messengerAvailable
import com.galrinex.sdk.extensions.navigationBarWidth
import com.galrinex.sdk.extensions.px
import com.galrinex.sdk.extensions.sendSms
import com.galrinex.sdk.extensions.shareViaMessenger
import com.galrinex.sdk.extensions.smallerScreens
import com.galrinex.sdk.extensions.smsAvailable
import com.galrinex.sdk.extensions.string
import com.galrinex.sdk.model.callSharingRepository
import com.galrinex.sdk.model.connection.CallConnectionParameters
import java.util.concurrent.TimeUnit
import rx.Observable

class BasicCodeWaitingView(context: Context, attrs: AttributeSet) : WaitingView(context, attrs) {
    /**
     * Set from the channel identifier in initCallParams; it stays empty until then.
     */
    var callCode = ""

    override fun viewAdded() {
        // Shown only when messengerAvailable holds and the Facebook SDK has already been
        // initialized.
        findViewById<ImageView>(R.id.call_share_messenger).beVisibleIf(context!!.messengerAvailable && FacebookSdk.isInitialized())
        findViewById<ImageView>(R.id.call_share_sms).beVisibleIf(context!!.smsAvailable)
        findViewById<TextView>(R.id.call_link_text).apply {
            // OR-ing in the flag keeps the existing paint flags and adds the underline.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
        findViewById<TextView>(R.id.basic_waiting_progress_text).apply {
            // socketConnected replaces this text once the socket is up.
            text = waitingText
        }
        // Throws ClassCastException if the view is hosted by anything other than CallActivity.
        findViewById<RelativeLayout>(R.id.basic_waiting_layout_center_holder).beVisibleIf((context as CallActivity).isOurApp)

    }

    override fun initCallParams(params: CallConnectionParameters) {
        callCode = params.channelIdentifier
        // For a channel identifier "AbC12" the link reads "<url>/abc12", while callCode keeps the
        // original case.
        findViewById<TextView>(R.id.call_link_text).text = "${string(R.string.grv_galrinex_url)}/${params.channelIdentifier.toLowerCase()}"
    }

    override fun arrangePortraitLayout() {
        val container = findViewById<RelativeLayout>(R.id.basic_waiting_layout_container)
        (container.layoutParams as FrameLayout.LayoutParams).rightMargin = 0
        container.setPadding(container.paddingLeft, container.px(48), container.paddingRight, container.paddingBottom)

        val dotsHolder = findViewById<RelativeLayout>(R.id.grv_basic_waiting_screen_progress_dots_holder)
        dotsHolder.setPadding(0, 0, 0, getProgressDotsBottomPadding(dotsHolder.context, true))

        // Resetting y to 0 undoes the landscape shift applied on smaller screens.
        findViewById<RelativeLayout>(R.id.basic_waiting_layout_center_holder).y = 0f
    }

    override fun arrangeLandscapeLayout() {
        val container = findViewById<RelativeLayout>(R.id.basic_waiting_layout_container)
        (container.layoutParams as FrameLayout.LayoutParams).rightMargin = context.navigationBarWidth
        container.setPadding(container.paddingLeft, container.px(8), container.paddingRight, container.paddingBottom)

        val dotsHolder = findViewById<RelativeLayout>(R.id.grv_basic_waiting_screen_progress_dots_holder)
        dotsHolder.setPadding(0, 0, 0, getProgressDotsBottomPadding(dotsHolder.context, false))

        if (context.smallerScreens) {
            val centerHolder = findViewById<RelativeLayout>(R.id.basic_waiting_layout_center_holder)
            // Shifts the holder up by px(48) from its current y; portrait resets y to 0.
            centerHolder.y = centerHolder.y - px(48)
        }
    }

    override fun socketConnected() {
        findViewById<TextView>(R.id.basic_waiting_progress_text).apply {
            text = string(R.string.grv_call_activity_progress_waiting_text)
        }
        // The text-switch timer starts only after the socket connects.
        bindTextSwitchTimer()
    }

    override fun ringingStarted() {
    }

    override fun connectedToRoom() {
        findViewById<TextView>(R.id.basic_waiting_progress_text).apply {
            text = string(R.string.grv_call_activity_establishing_call)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Listeners are attached after inflation, when the child views can be found.
        initListeners()
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.call_share_code_button).setOnClickListener {
            (context as CallActivity).shareCallCode()
        }
        findViewById<ImageView>(R.id.call_copy_to_clipboard).setOnClickListener {
            context.copyToClipboard(callLink)
        }
        findViewById<ImageView>(R.id.call_share_sms).setOnClickListener {
            context.sendSms(callLink)
            // Only the SMS and Messenger actions report sharing in front; the share-code and copy
            // actions don't.
            callSharingRepository.notifySharingInFront(true)
        }
        findViewById<ImageView>(R.id.call_share_messenger).setOnClickListener {
            (context as CallActivity).shareViaMessenger(callLink)
            callSharingRepository.notifySharingInFront(true)
        }
    }

    private fun bindTextSwitchTimer() {
        // Each 2500 ms tick emits its index 0, 1, 2 and so on, and timeInterval keeps that index
        // as value. Tick 0 is even and shows the notifications text, tick 1 shows the waiting
        // text, so the line alternates every 2.5 s.
        bind(Observable.interval(2500, TimeUnit.MILLISECONDS)
                .timeInterval()
                .takeUntil(callSharingRepository.observeIceConnected)
                .map { it.value.toInt() }) {
            // Once connectedToRoom has set the establishing text, the ticks leave it alone.
            if (findViewById<TextView>(R.id.basic_waiting_progress_text).text == string(R.string.grv_call_activity_establishing_call)) return@bind
            if (it % 2 == 0) {
                findViewById<TextView>(R.id.basic_waiting_progress_text).apply {
                    text = string(R.string.grv_call_activity_progress_notifications_text)
                }
            } else {
                findViewById<TextView>(R.id.basic_waiting_progress_text).apply {
                    text = string(R.string.grv_call_activity_progress_waiting_text)
                }
            }
        }
    }

    /**
     * Read from the activity on each click, so it always reflects the current link.
     */
    private val callLink: String
        get() = (context as CallActivity).getShareableLink()
}
