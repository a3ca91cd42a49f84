// Stand-in for org.webrtc.DataChannel of the WebRTC Android library (1.0.x API): this stand-in
// never opens data channels; the type exists for PeerConnection.Observer.
package org.webrtc;

public class DataChannel {
    private final String label;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
