/*
 * Extension properties give three call-screen views their hosting CallActivity's repository, cast
 * to the interface each needs; a non-CallActivity context or mismatched repository throws
 * ClassCastException.
 */
package com.galrinex.sdk.model

import com.galrinex.sdk.ui.BottomControlsView
import com.galrinex.sdk.ui.CallActivity
import com.galrinex.sdk.ui.TopControlbar
import com.galrinex.sdk.ui.WaitingView

val WaitingView.callSharingRepository: SharingRepository
    get() = (context as CallActivity).repository as SharingRepository

val BottomControlsView.callControlsRepository: ControlsRepository
    get() = (context as CallActivity).repository as ControlsRepository

val TopControlbar.callControlsRepository: ControlsRepository
    get() = (context as CallActivity).repository as ControlsRepository
