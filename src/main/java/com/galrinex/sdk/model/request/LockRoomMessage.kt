/*
 * Lock-room message whose only field is the fixed SIG_LOCK_ROOM type.
 */
package com.galrinex.sdk.model.request

class LockRoomMessage {
    val type = SIG_LOCK_ROOM
}
