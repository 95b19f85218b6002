package com.duanqu.qupai.gl;

import android.view.Surface;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the recording library's EGL display/context wrapper. There is no EGL display here:
 * a window surface is a handle naming the Surface it was made for, and destroying one has nothing
 * to free.
 */
public class EglCore {

    static final class WindowSurface extends EGLSurface {
        final Surface surface;

        WindowSurface(Surface surface) {
            this.surface = surface;
        }
    }

    public EGLSurface createWindowSurface(SurfaceHolder holder) {
        return createWindowSurface(holder.getSurface());
    }

    public EGLSurface createWindowSurface(Surface surface) {
        return new WindowSurface(surface);
    }

    public void destroySurface(EGLSurface surface) {
    }
}
