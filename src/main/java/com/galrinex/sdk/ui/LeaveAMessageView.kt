/*
 * Collects a contact and a message from the caller and posts them, with the token given through
 * setToken, as JSON to the leave-a-message URL. The request runs on a background thread and its
 * outcome returns to the UI thread through post. On success the recipient name goes to the hosting
 * CallActivity; on failure the send button is enabled again and a toast is shown. The close button
 * also casts the context to CallActivity, so the view must be inflated inside one.
 */
package com.galrinex.sdk.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.logCs
import com.galrinex.sdk.extensions.toast
import com.galrinex.sdk.extensions.value
import com.galrinex.sdk.model.leaveAMessageUrl
import com.galrinex.sdk.model.request.LeaveAMessageRequest
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Shown when the callee could not be reached: the caller leaves a contact and a message, which is
 * posted with the unavailability token to the call API; the call then ends.
 */
class LeaveAMessageView(context: Context, attrs: AttributeSet) : RxLayout(context, attrs) {
    private var token = ""
    private var calleeName = ""

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<Button>(R.id.leave_message_send).setOnClickListener { send() }
        findViewById<ImageView>(R.id.leave_message_close).setOnClickListener {
            (context as CallActivity).disconnectWithoutBackgrounding()
        }
    }

    /**
     * A null name is stored as empty, and an empty name shows the generic callee string in the
     * title; isUnavailable picks between the unavailable and no-answer wording.
     */
    fun updateCalleeName(name: String?, isUnavailable: Boolean) {
        calleeName = name ?: ""
        val shownName = if (calleeName.isEmpty()) context.getString(R.string.grv_leave_message_callee) else calleeName
        findViewById<TextView>(R.id.leave_message_title).text = context.getString(
            if (isUnavailable) R.string.grv_leave_message_unavailable else R.string.grv_leave_message_no_answer, shownName)
    }

    fun setToken(token: String) {
        this.token = token
    }

    private fun send() {
        val contact = findViewById<EditText>(R.id.leave_message_contact).value
        val message = findViewById<EditText>(R.id.leave_message_text).value
        // An empty message sends nothing and gives no feedback, while an empty contact is still
        // sent.
        if (message.isEmpty()) return
        // The button stays disabled until the request finishes, so a second tap cannot post twice;
        // only the failure path enables it again.
        findViewById<Button>(R.id.leave_message_send).isEnabled = false
        val json = Gson().toJson(LeaveAMessageRequest(token, contact, message))
        val request = Request.Builder()
            .url(leaveAMessageUrl())
            .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), json))
            .build()
        Thread {
            // the server answers whom the message went to: the callee, whatever code reached it
            val sentTo = try {
                OkHttpClient().newCall(request).execute().use {
                    if (it.isSuccessful) Gson().fromJson(it.body()?.string(), Map::class.java)?.get("to") as? String ?: calleeName else null
                }
            } catch (e: Exception) {
                e.logCs()
                null
            }
            // Back on the UI thread, a null sentTo covers both a non-successful response and any
            // exception thrown by the call.
            post {
                val activity = context as CallActivity
                if (sentTo != null) {
                    activity.messageLeft(sentTo)
                } else {
                    findViewById<Button>(R.id.leave_message_send).isEnabled = true
                    activity.toast(R.string.grv_leave_message_failed)
                }
            }
        }.start()
    }
}
