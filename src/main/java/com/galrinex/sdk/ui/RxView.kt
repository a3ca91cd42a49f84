package com.galrinex.sdk.ui

import rx.subjects.PublishSubject

/**
 * A view whose window visibility and detachment are events: subscribers observe them, the view
 * fires them (visible(), gone(), detached()).
 */
interface RxView {
    val visible: PublishSubject<Unit>
    val gone: PublishSubject<Unit>
    val detached: PublishSubject<Unit>
}
