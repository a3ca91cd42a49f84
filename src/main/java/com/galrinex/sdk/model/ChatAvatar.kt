package com.galrinex.sdk.model

import android.graphics.drawable.Drawable

/**
 * A participant's chat avatar: a snapshot of their video (an image) or the tinted placeholder.
 */
data class ChatAvatar(val drawable: Drawable?, val isImage: Boolean = true)
