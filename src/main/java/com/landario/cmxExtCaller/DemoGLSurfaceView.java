/*
 * Hosts a GLSurfaceView whose renderer passes each frame draw and each surface resize to native
 * code in the cmxCaller library, which loads once when the class initializes. onSurfaceCreated is
 * empty, so no GL setup happens in Java.
 */
package com.landario.cmxExtCaller;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DemoGLSurfaceView extends GLSurfaceView {
    static {
        System.loadLibrary("cmxCaller");
    }

    public DemoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setRenderer starts the GL rendering thread, so the renderer callbacks below run on that
        // thread rather than on the UI thread.
        setRenderer(new FrameRenderer());
        requestFocus();
        setFocusableInTouchMode(true);
    }

    static void renderFrame() {
        nativeRender();
    }

    static void resizeSurface(int w, int h) {
        nativeResize(w, h);
    }

    private static native void nativeRender();

    private static native void nativeResize(int w, int h);

    class FrameRenderer implements GLSurfaceView.Renderer {

        @Override
        public void onDrawFrame(GL10 gl) {
            renderFrame();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) {
            resizeSurface(w, h);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig egl) {
        }
    }
}
