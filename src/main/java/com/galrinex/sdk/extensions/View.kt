package com.galrinex.sdk.extensions

import android.support.annotation.IdRes
import android.support.annotation.StringRes
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import rx.Observable
import rx.subscriptions.Subscriptions

private const val FADE_DURATION = 300L

/** Alpha of a control that cannot be used. */
private const val DIMMED_ALPHA = 0.4f

fun View.beVisible() {
    visibility = View.VISIBLE
}

fun View.beGone() {
    visibility = View.GONE
}

fun View.beInvisible() {
    visibility = View.INVISIBLE
}

fun View.beVisibleIf(beVisible: Boolean) = if (beVisible) beVisible() else beGone()

fun View.beGoneIf(beGone: Boolean) = beVisibleIf(!beGone)

infix fun View.beInvisibleIf(beInvisible: Boolean) = if (beInvisible) beInvisible() else beVisible()

infix fun View.beOpaqueIf(beOpaque: Boolean) {
    alpha = if (beOpaque) 1f else DIMMED_ALPHA
}

/**
 * Makes the view visible and animates it to full opacity.
 */
fun View.fadeIn() {
    beVisible()
    animate().alpha(1f).setDuration(FADE_DURATION).start()
}

/**
 * Animates the view to alpha 0 and then hides it, unless a fade-in has started meanwhile.
 */
fun View.fadeOut() {
    animate().alpha(0f).setDuration(FADE_DURATION).withEndAction {
        if (alpha == 0f) beInvisible()
    }.start()
}

fun View.fadeInIf(fadeIn: Boolean) = if (fadeIn) fadeIn() else fadeOut()

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

val View.isGone: Boolean
    get() = visibility == View.GONE

fun View.string(@StringRes id: Int): String = context.getString(id)

fun View.px(dp: Int): Int = context.px(dp)

/**
 * The text of the child [id] after every change; the watcher is removed on unsubscribe.
 */
fun View.afterTextChangedEvent(@IdRes id: Int): Observable<String> {
    val textView = findViewById<TextView>(id)
    return Observable.create<String> { subscriber ->
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                subscriber.onNext(s.toString())
            }
        }
        textView.addTextChangedListener(watcher)
        subscriber.add(Subscriptions.create { textView.removeTextChangedListener(watcher) })
    }
}
