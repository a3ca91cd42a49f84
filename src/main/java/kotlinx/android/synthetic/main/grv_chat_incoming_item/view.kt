@file:JvmName("GrvChatIncomingItemViews")

package kotlinx.android.synthetic.main.grv_chat_incoming_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galrinex.sdk.R

/*
 * The views of layout grv_chat_incoming_item, as the Kotlin Android Extensions plugin (which
 * Kotlin no longer ships) gave them to ChatView.
 */
val View.message_incoming_avatar: ImageView get() = findViewById(R.id.message_incoming_avatar)

val View.message_incoming_text: TextView get() = findViewById(R.id.message_incoming_text)

val View.message_incoming_text_background: View get() = findViewById(R.id.message_incoming_text_background)
