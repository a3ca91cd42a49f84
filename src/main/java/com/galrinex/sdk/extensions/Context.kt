/*
 * Context extensions for the SDK's screens: dp conversion, orientation and screen-size checks,
 * display and system-bar measurements, dimension lookups, system service accessors, and sharing,
 * SMS, clipboard and audio helpers. The navigation-bar properties compare the display's usable
 * size, which excludes system decorations, with its real size, and each access queries the window
 * manager again. None of the properties cache values, so every read reflects the current
 * configuration.
 */
package com.galrinex.sdk.extensions

import android.app.Activity
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.Telephony
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.MessageDialog
import com.galrinex.sdk.R

/**
 * Scales by densityDpi/160, so 8dp at 480dpi gives 8 * 3.0 = 24px. The result is truncated, so 3dp
 * at 200dpi gives 3.75, which becomes 3.
 */
internal inline fun Context.px(dp: Int) = (dp * (resources.displayMetrics.densityDpi / 160f)).toInt()

/**
 * A null resources or configuration yields false, so landscape and portrait can both be false.
 */
internal inline val Context.landscape get() = resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE

internal inline val Context.portrait get() = resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT

/**
 * Masks the size bits out of screenLayout. A null chain compares unequal and yields false.
 */
internal inline val Context.smallScreen get() = (resources?.configuration?.screenLayout?.and(Configuration.SCREENLAYOUT_SIZE_MASK)) == Configuration.SCREENLAYOUT_SIZE_SMALL

internal inline val Context.normalScreen get() = (resources?.configuration?.screenLayout?.and(Configuration.SCREENLAYOUT_SIZE_MASK)) == Configuration.SCREENLAYOUT_SIZE_NORMAL

internal inline val Context.largeScreen get() = (resources?.configuration?.screenLayout?.and(Configuration.SCREENLAYOUT_SIZE_MASK)) == Configuration.SCREENLAYOUT_SIZE_LARGE

internal inline val Context.xlargeScreen get() = (resources?.configuration?.screenLayout?.and(Configuration.SCREENLAYOUT_SIZE_MASK)) == Configuration.SCREENLAYOUT_SIZE_XLARGE

internal inline val Context.largerScreens get() = largeScreen || xlargeScreen

internal inline val Context.smallerScreens get() = smallScreen || normalScreen

/**
 * Smallest width in dp: the shorter side divided by density, truncated. For example, 1080x1920 at
 * density 3.0 gives 360. Each metrics reference builds a fresh DisplayMetrics.
 */
internal inline val Context.swWidth get() = Math.min(metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density).toInt()

/**
 * Anything not portrait, including an undefined orientation, maps to landscape.
 */
internal inline val Context.orientationInt get() = if (portrait) Configuration.ORIENTATION_PORTRAIT else Configuration.ORIENTATION_LANDSCAPE

/**
 * An RTL layout direction returns false.
 */
internal fun Context.isLTRLayout(): Boolean {
    val resources = resources
    val configuration = resources.configuration
    return configuration.layoutDirection == View.LAYOUT_DIRECTION_LTR
}

internal inline val Context.metrics: DisplayMetrics
    get() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics
    }

/**
 * A right-side bar takes precedence when both axes differ. For example, a real size of 1920x1080
 * and a usable size of 1794x1080 give Point(126, 1080). When no bar is detected, the result is
 * Point(0, 0).
 */
internal inline val Context.navigationBarSize: Point
    get() = if (navigationBarRight)
        Point(realScreenSize.x - usableScreenSize.x, usableScreenSize.y)
    else if (navigationBarBottom)
        Point(usableScreenSize.x, realScreenSize.y - usableScreenSize.y)
    else Point()

/**
 * Any decoration that narrows the usable width counts as a right-side bar.
 */
internal inline val Context.navigationBarRight: Boolean
    get() = usableScreenSize.x < realScreenSize.x

internal inline val Context.navigationBarBottom: Boolean
    get() = usableScreenSize.y < realScreenSize.y

internal inline val Context.navigationBarHeight
    get() = if (navigationBarBottom) navigationBarSize.y else 0

internal inline val Context.navigationBarWidth
    get() = if (navigationBarRight) navigationBarSize.x else 0

internal inline val Context.statusBarHeight: Int
    get() {
        val result: Int
        // getIdentifier returns 0 when the platform dimen is missing, and that case falls back to
        // a height of 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")

        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        } else {
            result = 0
        }

        return result
    }

/**
 * These getters return pixel floats resolved from the SDK's dimens. callStripeSize truncates its
 * value to Int.
 */
internal inline val Context.buttonSize: Float get() = resources.getDimension(R.dimen.grv_button_size)

internal inline val Context.tinyMargin: Float get() = resources.getDimension(R.dimen.grv_tiny_margin)

internal inline val Context.smallMargin: Float get() = resources.getDimension(R.dimen.grv_small_margin)

internal inline val Context.normalMargin: Float get() = resources.getDimension(R.dimen.grv_normal_margin)

internal inline val Context.activityMargin: Float get() = resources.getDimension(R.dimen.grv_activity_margin)

internal inline val Context.biggerMargin: Float get() = resources.getDimension(R.dimen.grv_bigger_margin)

internal inline val Context.controlbarHeight: Float get() = resources.getDimension(R.dimen.grv_controlbar_height)

internal inline val Context.controlbarButtonSize: Float get() = resources.getDimension(R.dimen.grv_controlbar_button_size)

internal inline val Context.callStripeSize: Int get() = resources.getDimension(R.dimen.grv_multiparty_stripe_height).toInt()

internal inline val Context.usableScreenSize: Point
    get() {
        val screenSize = Point()
        // getSize reports the area available to the app, excluding decorations such as the
        // navigation bar.
        windowManager.defaultDisplay.getSize(screenSize)
        return screenSize
    }

internal inline val Context.realScreenSize: Point
    get() {
        val screenSize = Point()
        // getRealSize covers the whole display, including system decorations.
        windowManager.defaultDisplay.getRealSize(screenSize)
        return screenSize
    }

internal fun Context.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

internal fun Context.toast(resId: Int, duration: Int = Toast.LENGTH_SHORT) = Toast.makeText(this, getString(resId), duration).show()

/**
 * Each accessor's as-cast throws if getSystemService returns null.
 */
internal inline val Context.connectivityManager: ConnectivityManager
    get() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

internal inline val Context.clipboardManager: ClipboardManager
    get() = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

internal inline val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

internal inline val Context.inputMethodManager: InputMethodManager
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

internal inline val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

/**
 * This checks only the telephony hardware feature, not whether an SMS app exists.
 */
internal inline val Context.smsAvailable: Boolean
    get() = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

internal inline val Context.messengerAvailable: Boolean
    get() = isMessengerInstalled()

/**
 * getPackageInfo throws NameNotFoundException when the named package is absent, and that case maps
 * to false.
 */
internal fun Context.isMessengerInstalled() =
        try {
            packageManager.getPackageInfo("com.facebook.orca", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

internal fun Context.showShareDialog(url: String) {
    // Sends the url as plain text to whichever app the system resolves.
    startActivity(Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_TEXT, url)
            .setType("text/plain"))
}

internal fun Context.sendSms(text: String) {
    // On KitKat and later, the intent targets the default SMS app when one is set. Otherwise any
    // plain-text ACTION_SEND handler may take it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        val packageName = Telephony.Sms.getDefaultSmsPackage(this)
        val sendIntent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "${getString(R.string.grv_call_activity_share_code_sms_text)}\n$text")
        if (packageName != null) sendIntent.setPackage(packageName)
        // The intent launches only if some activity resolves it; with no handler, nothing happens.
        if (sendIntent.resolveActivity(packageManager) != null) startActivity(sendIntent)
    } else {
        // Before KitKat, the intent uses the legacy mms-sms type and puts the message in the
        // sms_body extra.
        val sendIntent = Intent(Intent.ACTION_VIEW)
                .putExtra("sms_body", "${getString(R.string.grv_call_activity_share_code_sms_text)}\n$text")
                .setType("vnd.android-dir/mms-sms")
        if (sendIntent.resolveActivity(packageManager) != null) startActivity(sendIntent)
    }
}

internal fun Activity.shareViaMessenger(url: String) {
    // Builds a link share whose title comes from an SDK string and whose description repeats the
    // url.
    MessageDialog.show(this, ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(url))
            .setContentTitle(getString(R.string.grv_call_activity_share_code_messenger_text))
            .setContentDescription(url)
            .build())
}

internal fun Context.setupSpeakerphone() {
    val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // The speaker turns on only when neither a wired nor a Bluetooth headset is connected.
    am.isSpeakerphoneOn = !isHeadsetConnected()
}

internal fun Context.isHeadsetConnected(): Boolean {
    val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    // && binds tighter than ||, so a wired headset alone is enough. On a device without a
    // Bluetooth adapter, only the wired check applies.
    return am.isWiredHeadsetOn || bluetoothAdapter != null
            && bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
}

internal fun Context.copyToClipboard(text: CharSequence) {
    // The text serves as both the clip label and its content, and a confirmation toast follows.
    clipboardManager.setPrimaryClip(ClipData.newPlainText(text, text))
    toast(getString(R.string.grv_call_activity_copy_to_clipboard))
}
