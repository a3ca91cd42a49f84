// Stand-in for org.webrtc.RendererCommon of the WebRTC Android library (1.0.x API).
package org.webrtc;

public class RendererCommon {
    /** Events a renderer reports: its first frame and every change of frame size. */
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }
}
