/*
 * Static helpers around GLES20: single-name generators for buffers, framebuffers and textures, a
 * mapping from a sampler slot to a texture unit enum, and an error check.
 */
package com.duanqu.qupai.gles;

import static android.opengl.GLES20.*;

import android.util.Log;

public class GlUtil {

    public static int genBuffer() {
        int[] bufs = new int[1];
        glGenBuffers(1, bufs, 0);
        return bufs[0];
    }

    public static int genFramebuffer() {
        int[] fbos = new int[1];
        glGenFramebuffers(1, fbos, 0);
        return fbos[0];
    }

    public static int genTexture() {
        int[] texs = new int[1];
        glGenTextures(1, texs, 0);
        return texs[0];
    }


    /**
     * Slot 3 gives GL_TEXTURE0 + 3; slots of 32 or more throw, since the unit enums end at
     * GL_TEXTURE31.
     */
    public static int textureUnit(int offset) {
        if (offset < 32) {
            return GL_TEXTURE0 + offset;
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Reads one error flag per call, then logs it and throws, so Renderer's per-call checks stop
     * at the first failing GL call.
     */
    public static void checkError() {
        int error = glGetError();
        if (error != GL_NO_ERROR) {
            String msg = "glError 0x" + Integer.toHexString(error);
            Log.e("GL", msg);
            throw new RuntimeException(msg);
        }
    }
}
