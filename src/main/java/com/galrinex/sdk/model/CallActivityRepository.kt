/*
 * Holds call control and sharing state as Rx subjects. The notify and init methods push values in,
 * and the matching read-only observables expose them to subscribers through ControlsRepository and
 * SharingRepository.
 */
package com.galrinex.sdk.model

import com.galrinex.sdk.model.connection.CallConnectionParameters
import rx.Observable
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject

class CallActivityRepository : ControlsRepository, SharingRepository {

    /**
     * The BehaviorSubject fields (speaker, camera, ICE, call params) replay their latest value to
     * each new subscriber. They are created with no default, so a subscriber gets nothing until
     * the first notify.
     */
    private val speakerEnabled = BehaviorSubject.create<Boolean>()
    /**
     * The PublishSubject fields (microphone, sharing in front, output count, audio device) deliver
     * only values sent after subscription, so a late subscriber misses the current state.
     */
    private val microphoneEnabled = PublishSubject.create<Boolean>()
    private val cameraEnabled = BehaviorSubject.create<Boolean>()
    private val iceConnected = BehaviorSubject.create<Boolean>()
    private val callParams = BehaviorSubject.create<CallConnectionParameters>()
    private val sharingScreenInFront = PublishSubject.create<Boolean>()
    private val audioOutputsCount = PublishSubject.create<Int>()
    /**
     * Carries Unit, so it signals only that the current audio device changed, not which device it
     * now is.
     */
    private val currentAudioDevice = PublishSubject.create<Unit>()

    /**
     * asObservable hides the subject, so holders of these streams cannot push values into them.
     */
    override val observeSpeakerEnabled: Observable<Boolean> = speakerEnabled.asObservable()
    override val observeMicrophoneEnabled: Observable<Boolean> = microphoneEnabled.asObservable()
    override val observeCameraEnabled: Observable<Boolean> = cameraEnabled.asObservable()
    override val observeIceConnected: Observable<Boolean> = iceConnected.asObservable()
    override val observeCallParams: Observable<CallConnectionParameters> = callParams.asObservable()
    override val observeSharingScreenInFront: Observable<Boolean> = sharingScreenInFront.asObservable()
    override val observeAudioOutputsCount: Observable<Int> = audioOutputsCount.asObservable()
    override val observeCurrentAudioDevice: Observable<Unit> = currentAudioDevice.asObservable()

    override fun notifySpeakerEnabled(enabled: Boolean) = speakerEnabled.onNext(enabled)
    override fun notifyMicrophoneEnabled(enabled: Boolean) = microphoneEnabled.onNext(enabled)
    override fun notifyCameraEnabled(enabled: Boolean) = cameraEnabled.onNext(enabled)
    override fun notifyIceConnected(connected: Boolean) = iceConnected.onNext(connected)
    override fun notifySharingInFront(inFront: Boolean) = sharingScreenInFront.onNext(inFront)
    override fun initCallParams(params: CallConnectionParameters) = callParams.onNext(params)
    override fun notifyAudioOutputsCount(count: Int) = audioOutputsCount.onNext(count)
    override fun notifyCurrentAudioDevice() = currentAudioDevice.onNext(Unit)

}
