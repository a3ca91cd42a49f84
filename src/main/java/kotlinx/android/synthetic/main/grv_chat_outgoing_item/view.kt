@file:JvmName("GrvChatOutgoingItemViews")

package kotlinx.android.synthetic.main.grv_chat_outgoing_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galrinex.sdk.R

/*
 * The views of layout grv_chat_outgoing_item, as the Kotlin Android Extensions plugin (which
 * Kotlin no longer ships) gave them to ChatView.
 */
val View.message_outgoing_avatar: ImageView get() = findViewById(R.id.message_outgoing_avatar)

val View.message_outgoing_text: TextView get() = findViewById(R.id.message_outgoing_text)

val View.message_outgoing_text_background: View get() = findViewById(R.id.message_outgoing_text_background)
