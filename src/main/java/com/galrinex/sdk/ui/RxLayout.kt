/*
 * Frame layout that turns window visibility and detachment into event streams, and binds
 * observables so that they stop when the view detaches.
 */
package com.galrinex.sdk.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import timber.log.Timber

open class RxLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), RxView {

    /**
     * Publish subjects keep no past value, so a subscriber only sees events emitted after it
     * subscribes.
     */
    override val visible = PublishSubject.create<Unit>()
    override val gone = PublishSubject.create<Unit>()
    override val detached = PublishSubject.create<Unit>()

    /**
     * Any state other than VISIBLE, whether INVISIBLE or GONE, emits gone.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        when (visibility) {
            View.VISIBLE -> visible()
            else -> gone()
        }
    }
    
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detached()
    }

    /**
     * Subscribes on the io scheduler, delivers each value to action on the main thread and logs
     * errors with Timber. The subscription ends once the receiver view's detached emits.
     */
    fun <T> RxView.bind(source: Observable<T>, action: (T) -> Unit): Subscription =
        source.takeUntil(detached)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, { throwable -> Timber.e(throwable) })

    /**
     * The same binding with this view's own lifetime, for a source written first.
     */
    fun <T> Observable<T>.bind(action: (T) -> Unit): Subscription = this@RxLayout.bind(this, action)
}
