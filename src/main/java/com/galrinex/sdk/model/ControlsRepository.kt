package com.galrinex.sdk.model

import rx.Observable

/**
 * State of the call controls (speaker, microphone, camera, audio outputs) that the control views
 * observe.
 */
interface ControlsRepository {
    val observeSpeakerEnabled: Observable<Boolean>
    val observeMicrophoneEnabled: Observable<Boolean>
    val observeCameraEnabled: Observable<Boolean>
    val observeAudioOutputsCount: Observable<Int>
    val observeCurrentAudioDevice: Observable<Unit>

    fun notifySpeakerEnabled(enabled: Boolean)
    fun notifyMicrophoneEnabled(enabled: Boolean)
    fun notifyCameraEnabled(enabled: Boolean)
    fun notifyAudioOutputsCount(count: Int)
    fun notifyCurrentAudioDevice()
}
