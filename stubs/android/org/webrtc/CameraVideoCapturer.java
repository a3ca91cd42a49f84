// Stand-in for org.webrtc.CameraVideoCapturer of the WebRTC Android library (1.0.x API).
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    /**
     * Unlike the library's CameraEventsHandler, this stub declares no onCameraDisconnected or
     * onCameraFreezed.
     */
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
