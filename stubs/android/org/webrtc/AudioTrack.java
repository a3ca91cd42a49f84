// Stand-in for org.webrtc.AudioTrack of the WebRTC Android library (1.0.x API).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, "audio");
    }

    public void setVolume(double volume) {
    }
}
