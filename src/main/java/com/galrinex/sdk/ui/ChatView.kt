/*
 * Shows a call's chat as a scrolling list of rows, groups messages from the same sender and gates
 * the send button. Each message goes through handleMessage, which adds a spacer row only when the
 * sender changes, then a bubble row built by message(). lastMessageFrom is shared state that
 * carries the grouping from one call to the next. The send button is enabled only for non-empty
 * input while the connection is OK. A tap shows the message locally, clears the input and passes
 * the message to callFragment, which must be set before any message is shown or sent.
 */
package com.galrinex.sdk.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.Button

import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.afterTextChangedEvent
import com.galrinex.sdk.extensions.beInvisibleIf
import com.galrinex.sdk.extensions.beOpaqueIf
import com.galrinex.sdk.extensions.value
import com.galrinex.sdk.fragments.CallFragment
import com.galrinex.sdk.model.ChatAvatar
import com.galrinex.sdk.model.ChatMessage
import com.galrinex.sdk.model.SENDER
import com.galrinex.sdk.utils.EmojiUtils

import kotlinx.android.synthetic.main.grv_chat_incoming_item.view.*
import kotlinx.android.synthetic.main.grv_chat_outgoing_item.view.*

class ChatView(context: Context, attrs: AttributeSet) : RxLayout(context, attrs) {

    // Dereferenced with !! by the send handler and by message(), so it must be assigned before
    // either runs or they throw.
    internal var callFragment: CallFragment? = null

    // Loaded in onFinishInflate; rows never use these instances directly but get a new drawable
    // from their constant state, since one Drawable instance keeps a single set of bounds and
    // callback.
    lateinit var incomingSolidBg: Drawable
    lateinit var outgoingSolidBg: Drawable

    // Sender of the last added row; starting empty means a first message with a non-empty sender
    // gets a spacer and an avatar.
    private var lastMessageFrom = ""

    private var appColor: Int = 0

    // When false, bubbles get the solid backgrounds above and incoming links get appColor; when
    // true the layouts' own backgrounds stay.
    internal var isTransparent = true
    private var isConnectionOK = true

    override fun onFinishInflate() {
        super.onFinishInflate()

        val res = context.resources

        incomingSolidBg = res.getDrawable(R.drawable.grv_ic_chat_bubble_incoming)
        outgoingSolidBg = res.getDrawable(R.drawable.grv_ic_chat_bubble_outgoing)
        appColor = res.getColor(R.color.grv_primary)

        // startWith("") runs the check once right away as if the input were empty, so the send
        // button starts disabled.
        afterTextChangedEvent(R.id.chat_screen_message_input).startWith("").bind {
            checkSendButton(it.trim())

        }

        findViewById<Button>(R.id.chat_screen_send_btn).setOnClickListener {
            // The message is added to the list before it is handed to callFragment; clearing the
            // input also runs the text check again, which disables the button.
            findViewById<CustomFontEditText>(R.id.chat_screen_message_input).value.let {
                val chatMessage = ChatMessage(it, false, SENDER)
                handleMessage(chatMessage)
                findViewById<CustomFontEditText>(R.id.chat_screen_message_input).setText(null)
                callFragment!!.sendChatMessage(chatMessage)
            }
        }
    }

    private fun checkSendButton(text: String) {
        // Both must hold, e.g. "hi" while the connection is down still leaves the button disabled.
        val enable = text.isNotEmpty() && isConnectionOK
        findViewById<Button>(R.id.chat_screen_send_btn) beOpaqueIf enable
        findViewById<Button>(R.id.chat_screen_send_btn).isEnabled = enable
    }

    fun setConnectionStatus(isConnectionOK: Boolean) {
        this.isConnectionOK = isConnectionOK
        // Re-checks against the current input so a status change takes effect without waiting for
        // typing.
        checkSendButton(findViewById<CustomFontEditText>(R.id.chat_screen_message_input).value)
    }

    internal fun addChatMessages(chatMessages: ArrayList<ChatMessage>) {
        // Resetting the sender first makes the replayed list start with a spacer, exactly like a
        // fresh chat.
        lastMessageFrom = ""
        findViewById<RecyclerListView>(R.id.chat_messages).clear()
        chatMessages.forEach {
            handleMessage(it)
        }
    }

    // For senders A, A, B the list becomes spacer, A with avatar, A without avatar, spacer, B with
    // avatar.
    internal fun handleMessage(chatMessage: ChatMessage) {
        val isSameSender = chatMessage.from == lastMessageFrom
        if (!isSameSender) {
            findViewById<RecyclerListView>(R.id.chat_messages).add(space())
        }
        findViewById<RecyclerListView>(R.id.chat_messages).scrollBottom()
        // Must be updated before the next message arrives, or grouping compares against the wrong
        // sender.
        lastMessageFrom = chatMessage.from
        findViewById<RecyclerListView>(R.id.chat_messages).add(message(chatMessage, isSameSender))
    }

    internal fun refreshAvatars() {
        // Redraws every row, for use after participant avatars have changed.
        findViewById<RecyclerListView>(R.id.chat_messages).adapter.notifyDataSetChanged()
    }

    // Fills in a missing color and a default small, non-image avatar for the sender first, so the
    // !! lookups below cannot miss.
    private fun message(message: ChatMessage, isSameSender: Boolean): ListItem {
        val from = message.from

        //Ensure that color and avatar are set for the sender
        val callFragment = callFragment!!
        if (!callFragment.participantColors.containsKey(from)) {
            callFragment.assignUserColor(from, message.partyOrder)
        }
        if (!callFragment.participantAvatars.containsKey(from)) {
            callFragment.participantAvatars[from] = ChatAvatar(callFragment.resources.getDrawable(R.drawable.grv_avatar_small), false)
        }

        val color = callFragment.participantColors[from]!!

        if (message.incoming) {
            return showAs(R.layout.grv_chat_incoming_item) {
                val avatar = this@ChatView.callFragment!!.participantAvatars[from]!!

                // A repeat sender's avatar is hidden and its image cleared, so only the first
                // bubble of a group shows one.
                message_incoming_avatar beInvisibleIf isSameSender
                message_incoming_avatar.setImageDrawable(if (isSameSender) null else avatar.drawable)

                message_incoming_text.text = EmojiUtils.replaceInText(message.message)
                if (!isTransparent) {
                    // A new drawable per row, for the reason given on the field.
                    message_incoming_text_background.background = incomingSolidBg.constantState.newDrawable()
                    message_incoming_text.setLinkTextColor(appColor)
                }

                // A real image gets zero padding; a placeholder avatar has its background tinted
                // with the sender's color through SRC_IN.
                if (avatar.isImage) {
                    message_incoming_avatar.setPadding(0, 0, 0, 0)
                } else {
                    message_incoming_avatar.background.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                }
            }
        } else {
            return showAs(R.layout.grv_chat_outgoing_item) {
                val avatar = this@ChatView.callFragment!!.participantAvatars[from]!!

                message_outgoing_avatar beInvisibleIf isSameSender
                message_outgoing_avatar.setImageDrawable(if (isSameSender) null else avatar.drawable)

                message_outgoing_text.text = EmojiUtils.replaceInText(message.message)
                if (!isTransparent) {
                    message_outgoing_text_background.background = outgoingSolidBg.constantState.newDrawable()
                }

                if (avatar.isImage) {
                    message_outgoing_avatar.setPadding(0, 0, 0, 0)
                } else {
                    message_outgoing_avatar.background.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                }
            }
        }
    }

    // Empty row placed between groups from different senders.
    private fun space(): ListItem = showAs(R.layout.grv_chat_space) {}
}
