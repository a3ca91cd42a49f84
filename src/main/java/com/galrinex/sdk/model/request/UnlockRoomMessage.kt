/*
 * Request to unlock the room; it carries its type and no other data.
 */
package com.galrinex.sdk.model.request

class UnlockRoomMessage {
    val type = SIG_UNLOCK_ROOM
}
