// Stand-in for org.webrtc.SdpObserver of the WebRTC Android library (1.0.x API).
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
