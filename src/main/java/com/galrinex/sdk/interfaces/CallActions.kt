package com.galrinex.sdk.interfaces

/**
 * What the app may do to a running call through Galrinex's static methods.
 */
interface CallActions {
    fun switchCamera(useFront: Boolean)
    fun toggleVideo(enable: Boolean)
    fun toggleAudio(enable: Boolean)
    fun toggleRoomLock(enable: Boolean)
    fun toggleRecording(enable: Boolean, layout: Int)
    fun toggleRecording(enable: Boolean)
    fun tokenSigned(token: String)
    fun endCall()
}
