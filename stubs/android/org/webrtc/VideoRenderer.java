// Stand-in for org.webrtc.VideoRenderer of the WebRTC Android library (1.0.x API): a sink of
// frames attached to a VideoTrack. Frames carry their size and rotation, no pixels.
package org.webrtc;

public class VideoRenderer {
    /** A video frame: size and rotation only (no real media here). */
    public static class I420Frame {
        public final int width;
        public final int height;
        public final int rotationDegree;

        public I420Frame(int width, int height, int rotationDegree) {
            this.width = width;
            this.height = height;
            this.rotationDegree = rotationDegree;
        }

        public int rotatedWidth() {
            return rotationDegree % 180 == 0 ? width : height;
        }

        public int rotatedHeight() {
            return rotationDegree % 180 == 0 ? height : width;
        }
    }

    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public static void renderFrameDone(I420Frame frame) {
    }

    public void dispose() {
    }
}
