// Stand-in for org.webrtc.EglBase of the WebRTC Android library (1.0.x API): the shared rendering
// context. No GL here: a context is a token renderers share.
package org.webrtc;

public class EglBase {
    /** The shared context handed to renderers. */
    public interface Context {
    }

    private final Context context = new Context() {
    };
    private boolean released;

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        if (released) throw new IllegalStateException("EglBase released");
        return context;
    }

    public void release() {
        released = true;
    }
}
