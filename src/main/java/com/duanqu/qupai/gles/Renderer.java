/*
 * Issues one draw from a DrawCall. draw binds the program, uploads each uniform slot, binds each
 * sampler slot to texture unit i and applies its parameters, and points each vertex attribute at
 * its buffer. It then draws with or without an index buffer and disables the attributes. Slots are
 * walked by index against the program's arrays, so every slot must be filled first. Each GL call
 * is followed by checkError, so a GL error throws partway through and leaves earlier state bound.
 */
package com.duanqu.qupai.gles;

import static android.opengl.GLES20.*;
import static com.duanqu.qupai.gles.GlUtil.checkError;

public final class Renderer {

    public void draw(DrawCall data) {
        final Pipeline p = data.pipeline;
        glUseProgram(p.program.id);
        checkError();

        // u.size is the uniform's array length, so val needs u.size times the type's float count
        // from off onward; a single mat4 reads 16 floats starting at off.
        for (int i = 0, c = data.uniformValues.length; i < c; i++) {
            float[] val = data.uniformValues[i];
            int off = data.uniformOffsets[i];
            UniformInfo u = p.program.uniforms[i];
            // Only the float, vector and matrix types ProgramCache accepts are uploaded; any other
            // type throws at draw time.
            switch (u.type) {
                case GL_FLOAT:
                    glUniform1fv(u.location, u.size, val, off);
                    checkError();
                    break;
                case GL_FLOAT_VEC2:
                    glUniform2fv(u.location, u.size, val, off);
                    checkError();
                    break;
                case GL_FLOAT_VEC3:
                    glUniform3fv(u.location, u.size, val, off);
                    checkError();
                    break;
                case GL_FLOAT_VEC4:
                    glUniform4fv(u.location, u.size, val, off);
                    checkError();
                    break;
                case GL_FLOAT_MAT2:
                    // ES 2.0 requires transpose to be false, so matrix values must already be in
                    // column-major order.
                    glUniformMatrix2fv(u.location, u.size, false, val, off);
                    checkError();
                    break;
                case GL_FLOAT_MAT3:
                    glUniformMatrix3fv(u.location, u.size, false, val, off);
                    checkError();
                    break;
                case GL_FLOAT_MAT4:
                    glUniformMatrix4fv(u.location, u.size, false, val, off);
                    checkError();
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        for (int i = 0, c = data.samplerStates.length; i < c; i++) {
            final TextureParams state = data.samplerStates[i];
            final Texture tex = data.textures[i];

            // Sampler slot i always uses texture unit i, so a program with more than 32 samplers
            // throws in textureUnit.
            glUniform1i(p.program.samplers[i].location, i);
            checkError();

            glActiveTexture(GlUtil.textureUnit(i));
            checkError();

            glBindTexture(tex.target, tex.id);
            checkError();

            // only touch texture parameters when the sampler state changed
            if (tex.lastSampler != state) {
                final int target = tex.target;
                glTexParameteri(target, GL_TEXTURE_MAG_FILTER, state.magFilter);
                checkError();
                glTexParameteri(target, GL_TEXTURE_MIN_FILTER, state.minFilter);
                checkError();
                glTexParameteri(target, GL_TEXTURE_WRAP_S, state.wrapS);
                checkError();
                glTexParameteri(target, GL_TEXTURE_WRAP_T, state.wrapT);
                checkError();
                // The check compares by reference, so a different TextureParams object with equal
                // values still causes the parameters to be set again.
                tex.lastSampler = state;
            }
        }

        // Counted from attributeBuffers, which DrawCall sized to the program's attribute count.
        final int c = data.attributeBuffers.length;
        final VertexAttribute[] attributes = data.pipeline.program.attributes;
        for (int i = 0; i < c; i++) {
            final VertexAttribute a = attributes[i];
            final VertexArray arr = data.attributes[i];

            glEnableVertexAttribArray(a.location);
            checkError();

            glBindBuffer(GL_ARRAY_BUFFER, data.attributeBuffers[i]);
            checkError();

            // A buffer is bound just above, so the last argument is a byte offset into that
            // GL_ARRAY_BUFFER, not a client pointer.
            glVertexAttribPointer(a.location, arr.size, arr.type, false, arr.stride, arr.offset);
            checkError();
        }

        // With no index buffer, elementCount vertices are drawn from firstVertex. Otherwise
        // indices are read as 16-bit values and indexOffset is a byte offset into the element
        // buffer, and firstVertex is ignored.
        if (data.indexBuffer == 0) {
            glDrawArrays(p.primitiveMode, data.firstVertex, data.elementCount);
            checkError();
        } else {
            glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, data.indexBuffer);
            checkError();
            glDrawElements(p.primitiveMode, data.elementCount, GL_UNSIGNED_SHORT, data.indexOffset);
            checkError();
        }

        // Disables only the arrays enabled above; the program, buffers and textures stay bound
        // afterwards.
        for (int i = c - 1; i >= 0; --i) {
            glDisableVertexAttribArray(attributes[i].location);
            checkError();
        }
    }
}
