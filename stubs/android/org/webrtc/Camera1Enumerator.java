// Stand-in for org.webrtc.Camera1Enumerator of the WebRTC Android library (1.0.x API). The camera
// is a device: this stand-in offers a front and a back camera that produce frames of the asked
// size (no pixels) on a timer.
package org.webrtc;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Camera1Enumerator {
    private static final String FRONT = "Camera 1, Facing front, Orientation 270";
    private static final String BACK = "Camera 0, Facing back, Orientation 90";

    public Camera1Enumerator(boolean captureToTexture) {
    }

    public String[] getDeviceNames() {
        return new String[] {BACK, FRONT};
    }

    public boolean isFrontFacing(String deviceName) {
        return FRONT.equals(deviceName);
    }

    public boolean isBackFacing(String deviceName) {
        return BACK.equals(deviceName);
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        if (!FRONT.equals(deviceName) && !BACK.equals(deviceName)) return null;
        return new Capturer(FRONT.equals(deviceName), eventsHandler);
    }

    /** Emits one frame every 500 ms (at most the asked rate) to the source it is bound to. */
    static class Capturer implements CameraVideoCapturer {
        private final CameraEventsHandler events;
        private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "CameraStandIn");
            t.setDaemon(true);
            return t;
        });
        private volatile boolean front;
        private volatile VideoSource source;
        private ScheduledFuture<?> capture;
        private boolean firstFrame = true;

        Capturer(boolean front, CameraEventsHandler events) {
            this.front = front;
            this.events = events;
        }

        void bind(VideoSource source) {
            this.source = source;
        }

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            if (capture != null) return;
            if (events != null) events.onCameraOpening(front ? FRONT : BACK);
            long period = Math.max(500L, 1000L / Math.max(1, framerate));
            capture = thread.scheduleAtFixedRate(() -> {
                VideoSource target = source;
                if (target == null) return;
                if (firstFrame && events != null) events.onFirstFrameAvailable();
                firstFrame = false;
                // a front camera is mounted rotated by 270 degrees, a back camera by 90
                target.onFrame(new VideoRenderer.I420Frame(width, height, front ? 270 : 90));
            }, 0, period, TimeUnit.MILLISECONDS);
        }

        @Override
        public synchronized void stopCapture() {
            if (capture == null) return;
            capture.cancel(false);
            capture = null;
            firstFrame = true;
            if (events != null) events.onCameraClosed();
        }

        @Override
        public void dispose() {
            stopCapture();
            thread.shutdownNow();
        }

        @Override
        public void switchCamera(CameraSwitchHandler handler) {
            thread.execute(() -> {
                front = !front;
                if (handler != null) handler.onCameraSwitchDone(front);
            });
        }
    }
}
