/*
 * Forwards each Context display and layout property of this package unchanged, once as a plain
 * function taking the context and once as a Context extension.
 */
package com.galrinex.sdk.extensions

import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics

/*
 * Callers reach the Context properties of Context.kt in their Java shapes too: getX(context) and
 * context.getX(). These give both shapes; the receiver forms carry another JVM name.
 */
internal fun getActivityMargin(context: Context): Float = context.activityMargin
/**
 * Both forms would compile to a static getActivityMargin(Context) in the same file class, so the
 * receiver form is renamed. From Java it is ContextCallsKt.activityMarginOf(context).
 */
@JvmName("activityMarginOf") internal fun Context.getActivityMargin(): Float = activityMargin
/**
 * Every pair below follows this pattern: the plain form keeps the get name, and the receiver form
 * takes the property name plus Of.
 */
internal fun getBiggerMargin(context: Context): Float = context.biggerMargin
@JvmName("biggerMarginOf") internal fun Context.getBiggerMargin(): Float = biggerMargin
internal fun getButtonSize(context: Context): Float = context.buttonSize
@JvmName("buttonSizeOf") internal fun Context.getButtonSize(): Float = buttonSize
internal fun getCallStripeSize(context: Context): Int = context.callStripeSize
@JvmName("callStripeSizeOf") internal fun Context.getCallStripeSize(): Int = callStripeSize
internal fun getControlbarHeight(context: Context): Float = context.controlbarHeight
@JvmName("controlbarHeightOf") internal fun Context.getControlbarHeight(): Float = controlbarHeight
internal fun getLandscape(context: Context): Boolean = context.landscape
@JvmName("landscapeOf") internal fun Context.getLandscape(): Boolean = landscape
internal fun getLargerScreens(context: Context): Boolean = context.largerScreens
@JvmName("largerScreensOf") internal fun Context.getLargerScreens(): Boolean = largerScreens
/**
 * Nothing is stored in this file; each call reads the property again and returns what it gives at
 * that moment.
 */
internal fun getMetrics(context: Context): DisplayMetrics = context.metrics
@JvmName("metricsOf") internal fun Context.getMetrics(): DisplayMetrics = metrics
internal fun getNavigationBarHeight(context: Context): Int = context.navigationBarHeight
@JvmName("navigationBarHeightOf") internal fun Context.getNavigationBarHeight(): Int = navigationBarHeight
internal fun getNavigationBarRight(context: Context): Boolean = context.navigationBarRight
@JvmName("navigationBarRightOf") internal fun Context.getNavigationBarRight(): Boolean = navigationBarRight
internal fun getNavigationBarSize(context: Context): Point = context.navigationBarSize
@JvmName("navigationBarSizeOf") internal fun Context.getNavigationBarSize(): Point = navigationBarSize
internal fun getNavigationBarWidth(context: Context): Int = context.navigationBarWidth
@JvmName("navigationBarWidthOf") internal fun Context.getNavigationBarWidth(): Int = navigationBarWidth
internal fun getNormalMargin(context: Context): Float = context.normalMargin
@JvmName("normalMarginOf") internal fun Context.getNormalMargin(): Float = normalMargin
internal fun getPortrait(context: Context): Boolean = context.portrait
@JvmName("portraitOf") internal fun Context.getPortrait(): Boolean = portrait
internal fun getRealScreenSize(context: Context): Point = context.realScreenSize
@JvmName("realScreenSizeOf") internal fun Context.getRealScreenSize(): Point = realScreenSize
internal fun getSmallMargin(context: Context): Float = context.smallMargin
@JvmName("smallMarginOf") internal fun Context.getSmallMargin(): Float = smallMargin
internal fun getStatusBarHeight(context: Context): Int = context.statusBarHeight
@JvmName("statusBarHeightOf") internal fun Context.getStatusBarHeight(): Int = statusBarHeight
internal fun getTinyMargin(context: Context): Float = context.tinyMargin
@JvmName("tinyMarginOf") internal fun Context.getTinyMargin(): Float = tinyMargin
internal fun getUsableScreenSize(context: Context): Point = context.usableScreenSize
/**
 * Without its JvmName this form would clash with the plain one as a static
 * getUsableScreenSize(Context).
 */
@JvmName("usableScreenSizeOf") internal fun Context.getUsableScreenSize(): Point = usableScreenSize
