// Stand-in for org.webrtc.PeerConnectionFactory of the WebRTC Android library (1.0.x API): makes
// peer connections, local streams, sources and tracks. Observer callbacks of its connections run
// on one signaling thread, as in the library.
package org.webrtc;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnectionFactory {
    public static class InitializationOptions {
        final Context context;

        private InitializationOptions(Context context) {
            this.context = context;
        }

        public static Builder builder(Context context) {
            return new Builder(context);
        }

        public static class Builder {
            private final Context context;

            Builder(Context context) {
                this.context = context;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(context);
            }
        }
    }

    public static class Options {
        public int networkIgnoreMask;
    }

    private static volatile boolean initialized;

    private volatile Thread signalingThreadRef;
    final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SignalingThread");
        t.setDaemon(true);
        signalingThreadRef = t;
        return t;
    });

    /** Runs a task on the signaling thread and waits for it, as the library's blocking calls do. */
    void runBlocking(Runnable task) {
        if (Thread.currentThread() == signalingThreadRef) {
            task.run();
            return;
        }
        try {
            signalingThread.submit(task).get(2, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            // disposed or interrupted: nothing more is reported
        }
    }
    private boolean disposed;

    public static void initialize(InitializationOptions options) {
        initialized = true;
    }

    public PeerConnectionFactory(Options options) {
        if (!initialized) throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration,
                                               MediaConstraints constraints, PeerConnection.Observer observer) {
        if (disposed) return null;
        return new PeerConnection(this, configuration, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(constraints);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource(capturer);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new LocalVideoTrack(id, source);
        source.tracks.add(track);
        return track;
    }

    public void dispose() {
        disposed = true;
        signalingThread.shutdown();
    }

    /** A track fed by a local source; remembers the source so a peer can learn its frame size. */
    static class LocalVideoTrack extends VideoTrack {
        final VideoSource source;

        LocalVideoTrack(String id, VideoSource source) {
            super(id);
            this.source = source;
        }

        @Override
        public void dispose() {
            source.tracks.remove(this);
            super.dispose();
        }
    }
}
