/*
 * Pairs a GL buffer name with a float array and uploads the array on commit. The FloatBuffer wraps
 * the array rather than copying it, so changes to the array appear at the next commit.
 */
package com.duanqu.qupai.gles;

import static android.opengl.GLES20.*;

import java.nio.FloatBuffer;

public final class VertexBuffer {

    public final int id;
    public final FloatBuffer buffer;
    public final int hint;
    public final int size;

    public VertexBuffer(int id, float[] data, int hint) {
        this.id = id;
        this.buffer = FloatBuffer.wrap(data);
        this.hint = hint;
        // Byte count: Float.SIZE is 32 bits, so 12 floats give 12 * 32 / 8 = 48 bytes.
        this.size = data.length * Float.SIZE / 8;
    }

    /**
     * Leaves the buffer bound to GL_ARRAY_BUFFER afterwards.
     */
    public void commit() {
        glBindBuffer(GL_ARRAY_BUFFER, id);
        // uploads with GL_STREAM_DRAW regardless of hint
        glBufferData(GL_ARRAY_BUFFER, size, buffer, GL_STREAM_DRAW);
    }

    /**
     * Needs a current GL context to generate the name; nothing is uploaded until commit.
     */
    public static VertexBuffer create(float[] data) {
        return new VertexBuffer(GlUtil.genBuffer(), data, GL_STREAM_DRAW);
    }
}
