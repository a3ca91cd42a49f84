// Stand-in for org.webrtc.EglRenderer of the WebRTC Android library (1.0.x API): only its frame
// listener interface is used.
package org.webrtc;

import android.graphics.Bitmap;

public class EglRenderer {
    /** Called once with a bitmap of the next rendered frame, then removed. */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }
}
