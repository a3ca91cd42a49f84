/*
 * Invoking this callback forwards a socket message to handleReconnectCallback on the activity held
 * by the given TryReconnectingSocketTask.
 */
package com.galrinex.sdk.ui

import com.galrinex.sdk.model.response.WebSocketMessage

internal class CallActivityTryReconnectingSocketCallback(
    private val reconnect: TryReconnectingSocketTask
) : (WebSocketMessage) -> Unit {

    override fun invoke(message: WebSocketMessage) {
        reconnect.activity.handleReconnectCallback(message)
    }
}
