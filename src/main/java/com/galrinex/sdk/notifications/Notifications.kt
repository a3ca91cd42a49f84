/*
 * Posts and removes one ongoing-call notification under a fixed id, and turns local broadcasts
 * into an Rx stream. showOngoingCallNotification builds a high-priority call notification. Tapping
 * its body broadcasts to NotificationReceiver, and its hang-up action broadcasts the disconnect
 * action string. closeOngoingCallNotification cancels the notification by the same id.
 * localBroadcasts registers a fresh receiver for each subscription and removes it when that
 * subscription ends.
 */
package com.galrinex.sdk.notifications

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.logCs
import com.galrinex.sdk.extensions.notificationManager
import com.galrinex.sdk.receivers.NotificationReceiver
import rx.Observable
import rx.subscriptions.Subscriptions

/**
 * Show and close share this id, so showing again replaces the current notification rather than
 * adding a second one.
 */
val ONGOING_CALL_NOTIFICATION_ID = 7889
val ONGOING_CALL_NOTIFICATION_DISCONNECT_INTENT = "com.galrinex.galrinex_android.disconnect"
/**
 * Request code for the hang-up PendingIntent; the content PendingIntent uses 0.
 */
val ONGOING_CALL_NOTIFICATION_INTENT_REQUEST_CODE_DISCONNECT = 1999

fun Context.showOngoingCallNotification(callerName: String) {
    "Show ongoing call notification".logCs()
    val notificationIntent = Intent(this, NotificationReceiver::class.java)
    // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras instead of
    // creating a new one.
    val notificationPendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    val builder = NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.grv_ic_notification_small)
            .setContentTitle(callerName)
            .setContentText(getString(R.string.grv_ongoing_call_notification_content))
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
            .setColor(ContextCompat.getColor(this, R.color.grv_primary))
            .setStyle(createOngoingCallNotificationStyle(this, callerName))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setTicker(getString(R.string.grv_ongoing_call_notification_content))
            .setUsesChronometer(true)
            .setContentIntent(notificationPendingIntent)
            .addAction(R.drawable.grv_hang_phone, getString(R.string.grv_ongoing_call_notification_disconnect_action), createOngoingDisconnectIntent(this))
            .setOngoing(true)
    // A SecurityException from notify is logged and swallowed, so the caller carries on without a
    // notification.
    try {
        notificationManager.notify(ONGOING_CALL_NOTIFICATION_ID, builder.build())
    } catch (e: SecurityException) {
        e.logCs()
    }
}

fun Context.closeOngoingCallNotification() {
    "Hide ongoing call notification".logCs()
    notificationManager.cancel(ONGOING_CALL_NOTIFICATION_ID)
}

private fun createOngoingDisconnectIntent(context: Context): PendingIntent {
    // The intent carries only an action, so it reaches whatever receivers are registered for that
    // action string.
    val intent = Intent(ONGOING_CALL_NOTIFICATION_DISCONNECT_INTENT)
    return PendingIntent.getBroadcast(context,
            ONGOING_CALL_NOTIFICATION_INTENT_REQUEST_CODE_DISCONNECT,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT)
}

/**
 * The expanded layout repeats the caller name and the content text of the collapsed one.
 */
private fun createOngoingCallNotificationStyle(context: Context, callerName: String): NotificationCompat.BigTextStyle {
    return NotificationCompat.BigTextStyle()
            .setBigContentTitle(callerName)
            .bigText(context.getString(R.string.grv_ongoing_call_notification_content))
}

/**
 * Emits the local broadcast intents that match the given filter.
 *
 * IMPORTANT!
 * Always unsubscribe:
 *
 * localBroadcasts(filter)
 *      .takeUntil(someActivityObservable)
 *      .subscribe {
 *           // Handle incoming intent here
 *      }
 */
fun Context.localBroadcasts(filter: IntentFilter): Observable<Intent> {
    // Observable.create runs this block once per subscriber, so each subscription gets its own
    // receiver.
    return Observable.create<Intent> {subscriber ->
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Nothing ever calls onCompleted, so the stream ends only on unsubscribe.
                subscriber.onNext(intent)
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
        // Tying unregistration to the subscription means that unsubscribing, for example through
        // takeUntil, removes the receiver.
        subscriber.add(Subscriptions.create {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        })
    }
}
