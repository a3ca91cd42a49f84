// Stand-in for org.webrtc.VideoCapturer of the WebRTC Android library (1.0.x API).
package org.webrtc;

public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();
}
