/*
 * Implements CallActions by forwarding each call-control request to the CallActivity it holds.
 * Camera, video, audio, room-lock and recording requests are wrapped in task objects that hold
 * this adapter and the arguments. These tasks are posted with runOnUiThread. tokenSigned and
 * endCall instead call the activity directly on the caller's thread.
 */
package com.galrinex.sdk.ui

import com.galrinex.sdk.interfaces.CallActions

class CallActivityCallActions(internal val activity: CallActivity) : CallActions {

    override fun switchCamera(useFront: Boolean) {
        activity.runOnUiThread(SwitchCameraTask(this, useFront))
    }

    override fun toggleVideo(enable: Boolean) {
        activity.runOnUiThread(ToggleVideoTask(this, enable))
    }

    override fun toggleAudio(enable: Boolean) {
        activity.runOnUiThread(ToggleAudioTask(this, enable))
    }

    override fun toggleRoomLock(enable: Boolean) {
        activity.runOnUiThread(ToggleRoomLockTask(this, enable))
    }

    override fun toggleRecording(enable: Boolean, layout: Int) {
        activity.runOnUiThread(ToggleRecordingTask(this, enable, layout))
    }

    /**
     * This overload builds a different task type than the layout variant above and passes no
     * layout value.
     */
    override fun toggleRecording(enable: Boolean) {
        activity.runOnUiThread(ToggleRecordingSimpleTask(this, enable))
    }

    override fun tokenSigned(token: String) {
        activity.useSignedToken(token)
    }

    override fun endCall() {
        activity.disconnectWithoutBackgrounding(true)
    }
}
