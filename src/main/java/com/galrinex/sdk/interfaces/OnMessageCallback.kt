package com.galrinex.sdk.interfaces

/**
 * Receives every text message of the signalling socket.
 */
interface OnMessageCallback {
    fun onMessage(message: String)
}
