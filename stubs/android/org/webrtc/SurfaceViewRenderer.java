// Stand-in for org.webrtc.SurfaceViewRenderer of the WebRTC Android library (1.0.x API): a
// SurfaceView that takes the frames of a track. It draws no pixels; it reports the first frame
// and every change of frame size to its RendererEvents and hands a bitmap of the next frame to
// each frame listener, as the library's renderer does.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {
    private final Object lock = new Object();
    private RendererCommon.RendererEvents events;
    private boolean initialized;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private boolean mirror;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private final List<EglRenderer.FrameListener> frameListeners = new ArrayList<>();
    private final List<Float> frameListenerScales = new ArrayList<>();

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The shared EGL context is ignored in this stub, while the library's renderer builds its
     * drawing surface on it.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        synchronized (lock) {
            if (initialized) throw new IllegalStateException("Already initialized");
            events = rendererEvents;
            initialized = true;
            firstFrameRendered = false;
            frameWidth = frameHeight = frameRotation = 0;
        }
    }

    public void release() {
        synchronized (lock) {
            initialized = false;
            events = null;
            frameListeners.clear();
            frameListenerScales.clear();
        }
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean getMirror() {
        return mirror;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        post(this::requestLayout);
    }

    public RendererCommon.ScalingType getScalingType() {
        return scalingType;
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        synchronized (lock) {
            frameListeners.add(listener);
            frameListenerScales.add(scale);
        }
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        synchronized (lock) {
            int index = frameListeners.indexOf(listener);
            if (index >= 0) {
                frameListeners.remove(index);
                frameListenerScales.remove(index);
            }
        }
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        RendererCommon.RendererEvents toNotify;
        boolean first;
        boolean resized;
        List<EglRenderer.FrameListener> listeners;
        List<Float> scales;
        synchronized (lock) {
            if (!initialized) {
                VideoRenderer.renderFrameDone(frame);
                return;
            }
            toNotify = events;
            first = !firstFrameRendered;
            firstFrameRendered = true;
            resized = frame.width != frameWidth || frame.height != frameHeight || frame.rotationDegree != frameRotation;
            frameWidth = frame.width;
            frameHeight = frame.height;
            frameRotation = frame.rotationDegree;
            listeners = new ArrayList<>(frameListeners);
            scales = new ArrayList<>(frameListenerScales);
            frameListeners.clear();
            frameListenerScales.clear();
        }
        if (toNotify != null) {
            if (resized) toNotify.onFrameResolutionChanged(frame.width, frame.height, frame.rotationDegree);
            if (first) toNotify.onFirstFrameRendered();
        }
        for (int i = 0; i < listeners.size(); i++) {
            int w = Math.max(1, (int) (frame.rotatedWidth() * scales.get(i)));
            int h = Math.max(1, (int) (frame.rotatedHeight() * scales.get(i)));
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // The listener bitmap is plain gray in this stub, unlike the library's renderer, whose
            // bitmap holds the frame's pixels at the requested scale.
            bitmap.eraseColor(Color.GRAY);
            listeners.get(i).onFrame(bitmap);
        }
        VideoRenderer.renderFrameDone(frame);
    }
}
