/*
 * Pairs an output Surface with a GlRenderer and the EGL window surface created on it.
 * createSurface builds the EGL surface through EglCore. destroySurface frees it and resets it to
 * EGL_NO_SURFACE, so repeated calls do nothing. renderFrame tells the renderer's frame listener,
 * such as an encoder, that a frame was drawn.
 */
package com.duanqu.qupai.gl;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.duanqu.qupai.camera.core.GlRenderer;

import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLSurface;

public class EglWindowSurface {
    private EGLSurface eglSurface;
    GlRenderer renderer;

    private Surface     mSurface;
    private SurfaceHolder surfaceHolder=null;

    public EglWindowSurface(Surface surface) {
        eglSurface=EGL11.EGL_NO_SURFACE;
        renderer =new GlRenderer();
        mSurface=surface;
    }

    public GlRenderer getRenderer() {
        return renderer;
    }

    public Surface getSurface() {
        return mSurface;
    }

    public void createSurface(EglCore egl) {
        // A SurfaceHolder, when one is set, takes precedence over the raw Surface.
        if (null != surfaceHolder) {
            eglSurface = egl.createWindowSurface(surfaceHolder);
        } else {
            eglSurface = egl.createWindowSurface(mSurface);
        }
    }
    public void destroySurface(EglCore egl) {
        if(eglSurface != EGL11.EGL_NO_SURFACE){
            egl.destroySurface(eglSurface);
            eglSurface=EGL11.EGL_NO_SURFACE;
        }
    }

    public EGLSurface getEglSurface() {
        return eglSurface;
    }

    public void renderFrame() {
        GlRenderer.FrameListener frameListener = renderer.getFrameListener();
        if (frameListener != null)
            frameListener.onFrame();
    }
}
