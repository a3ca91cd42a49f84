/*
 * Keeps the microphone and camera toggle buttons in step with the enabled states held in
 * callControlsRepository. After inflation, each state stream is bound through RxLayout's bind.
 * Every emission picks the light or dark crossed icon and sets the button's activated flag.
 */
package com.galrinex.sdk.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.galrinex.sdk.R
import com.galrinex.sdk.model.callControlsRepository

class BottomControlsView(context: Context, attrs: AttributeSet) : RxLayout(context, attrs) {

    override fun onFinishInflate() {
        super.onFinishInflate()
        bind(callControlsRepository.observeMicrophoneEnabled) {
            findViewById<ImageView>(R.id.button_disable_microphone)
                    .setImageResource(getAudioIcon(it))
            // Activated is the inverse of enabled, so a muted microphone shows as activated, as
            // does a disabled camera.
            findViewById<ImageView>(R.id.button_disable_microphone).isActivated = !it
        }
        bind(callControlsRepository.observeCameraEnabled) {
            findViewById<ImageView>(R.id.button_disable_video_call)
                    .setImageResource(getCameraIcon(it))
            findViewById<ImageView>(R.id.button_disable_video_call).isActivated = !it
        }
    }

    /**
     * Enabled selects the light crossed icon, and disabled selects the dark one.
     */
    private fun getAudioIcon(enabled: Boolean) = if (enabled) R.drawable.grv_ic_mic_crossed_light else R.drawable.grv_ic_mic_crossed_dark

    private fun getCameraIcon(enabled: Boolean) = if (enabled) R.drawable.grv_ic_camera_crossed_light else R.drawable.grv_ic_camera_crossed_dark
}
