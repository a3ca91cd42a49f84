/*
 * Call-style helpers: any Observer can be invoked like a function to push a value, so visible()
 * emits Unit.
 */
@file:JvmName("RxLayoutKt")

package com.galrinex.sdk.ui

import rx.Observer
import rx.subjects.PublishSubject

private fun <T> event() = PublishSubject.create<T>()

operator fun <T> Observer<T>.invoke(value: T) =
    this.onNext(value)

operator fun Observer<Unit>.invoke() =
    this.onNext(Unit)
