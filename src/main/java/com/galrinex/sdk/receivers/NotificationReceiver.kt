package com.galrinex.sdk.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galrinex.sdk.ui.CallActivity

/**
 * Tapping the ongoing-call notification brings the running call screen back to the front.
 */
class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (!CallActivity.isActivityRunning) return
        context.startActivity(Intent(context, CallActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
    }
}
