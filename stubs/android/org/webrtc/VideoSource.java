// Stand-in for org.webrtc.VideoSource of the WebRTC Android library (1.0.x API): the frames of a
// capturer, handed to the tracks made from it.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    private final VideoCapturer capturer;
    final CopyOnWriteArrayList<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private volatile VideoRenderer.I420Frame lastFrame;

    VideoSource(VideoCapturer capturer) {
        this.capturer = capturer;
        if (capturer instanceof Camera1Enumerator.Capturer) ((Camera1Enumerator.Capturer) capturer).bind(this);
    }

    void onFrame(VideoRenderer.I420Frame frame) {
        lastFrame = frame;
        for (VideoTrack track : tracks) track.deliver(frame);
    }

    /** Size of the last captured frame, or null before the first one. */
    VideoRenderer.I420Frame lastFrame() {
        return lastFrame;
    }

    public void dispose() {
        tracks.clear();
    }
}
