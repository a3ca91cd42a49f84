// Stand-in for org.webrtc.AudioSource of the WebRTC Android library (1.0.x API): the microphone
// (no audio is captured here).
package org.webrtc;

public class AudioSource {
    AudioSource(MediaConstraints constraints) {
    }

    public void dispose() {
    }
}
