package com.galrinex.sdk.model

import com.galrinex.sdk.model.connection.CallConnectionParameters
import rx.Observable

/**
 * What the waiting screens share with the call: its parameters, whether ICE is connected and
 * whether a sharing screen was brought to the front.
 */
interface SharingRepository {
    val observeIceConnected: Observable<Boolean>
    val observeCallParams: Observable<CallConnectionParameters>
    val observeSharingScreenInFront: Observable<Boolean>

    fun notifyIceConnected(connected: Boolean)
    fun notifySharingInFront(inFront: Boolean)
    fun initCallParams(params: CallConnectionParameters)
}
