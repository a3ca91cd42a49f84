// Stand-in for org.webrtc.RtpReceiver of the WebRTC Android library (1.0.x API): the receiving
// side of one remote track.
package org.webrtc;

public class RtpReceiver {
    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
