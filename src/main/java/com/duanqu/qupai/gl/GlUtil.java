package com.duanqu.qupai.gl;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Some OpenGL utility functions.
 */
public class GlUtil {

    /**
     * Generates a texture and binds it to the given target, using nearest/linear
     * filtering and clamping to edge.
     *
     * @param target Texture target to bind the new texture to.
     * @return Handle to texture.
     */
    public static int createTexture(int target) {
        // glGenTextures writes into an array, so a one-element array receives the single handle.
        int[] textureHandles = new int[1];

        GLES20.glGenTextures(1, textureHandles, 0);
        checkGlError("glGenTextures");
        int textureHandle = textureHandles[0];

        GLES20.glBindTexture(target, textureHandle);
        checkGlError("glBindTexture " + textureHandle);
        // A nearest minification filter needs no mipmaps, so the texture is usable without
        // generating them; clamping keeps edge samples from wrapping to the opposite side.
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        // One check covers all four parameter calls, since any of them leaves a pending error
        // flag.
        checkGlError("glTexParameter");

        return textureHandle;
    }

    /**
     * Checks to see if a GLES error has been raised, and throws if so.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        // Throws on the first error found, so a failure surfaces at the operation named in op.
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e("QpOpengl", msg);
            throw new RuntimeException(msg);
        }
    }
}
