// Stand-in for org.webrtc.VideoTrack of the WebRTC Android library (1.0.x API): fans the frames
// of its source (a capturer, or the remote peer) out to the attached renderers.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final CopyOnWriteArrayList<VideoRenderer> renderers = new CopyOnWriteArrayList<>();

    VideoTrack(String id) {
        super(id, "video");
    }

    public void addRenderer(VideoRenderer renderer) {
        if (renderer != null && !renderers.contains(renderer)) renderers.add(renderer);
    }

    public void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }

    /** Hands a frame to every renderer while the track is live and enabled. */
    void deliver(VideoRenderer.I420Frame frame) {
        if (state() != State.LIVE || !enabled()) return;
        for (VideoRenderer renderer : renderers) renderer.callbacks.renderFrame(frame);
    }

    @Override
    public void dispose() {
        renderers.clear();
        super.dispose();
    }
}
