/*
 * Top bar of the call screen, placed below the status bar. Its share button asks the call activity
 * to share the call code. Three repository streams drive the speaker and camera-switch buttons for
 * as long as the bar stays attached.
 */
package com.galrinex.sdk.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.beVisibleIf
import com.galrinex.sdk.extensions.getStatusBarHeight
import com.galrinex.sdk.model.callControlsRepository

class TopControlbar(context: Context, attrs: AttributeSet) : RxLayout(context, attrs) {

    override fun onFinishInflate() {
        super.onFinishInflate()

        (layoutParams as FrameLayout.LayoutParams).topMargin = context.getStatusBarHeight()

        findViewById<ImageView>(R.id.controlbar_share).setOnClickListener {
            (context as CallActivity).shareCallCode()
        }

        // The speaker button shows only with more than one audio output; a count of 1 hides it.
        bind(callControlsRepository.observeAudioOutputsCount) { audioOutputsCount ->
            findViewById<ImageView>(R.id.controlbar_speaker).beVisibleIf(audioOutputsCount > 1)
        }

        // Each emission swaps the speaker icon between on and off.
        bind(callControlsRepository.observeSpeakerEnabled) { enabled ->
            findViewById<ImageView>(R.id.controlbar_speaker).setImageResource(getSpeakerIcon(enabled))
        }

        // The switch-camera button is hidden whenever the camera is disabled.
        bind(callControlsRepository.observeCameraEnabled) { enabled ->
            findViewById<ImageView>(R.id.controlbar_switch_camera).beVisibleIf(enabled)
        }
    }

    private fun getSpeakerIcon(enabled: Boolean) =
            when(enabled) {
                true -> R.drawable.grv_ic_speaker_on
                else -> R.drawable.grv_ic_speaker_off
            }
}
