/*
 * Gives a node an offscreen colour buffer. The constructor allocates an empty RGBA texture of the
 * given size and attaches it to a new framebuffer, and other nodes sample that texture through
 * getTexture. Every method issues GL calls, so each must run with the GL context current.
 */
package com.duanqu.qupai.render;

import android.opengl.GLES20;

import com.duanqu.qupai.gles.GlUtil;
import com.duanqu.qupai.gles.Texture;

public class FramebufferTarget implements RenderTarget{

    public FramebufferTarget(int width, int height) {

        this.width = width;
        this.height = height;

        int id = GlUtil.genTexture();
        texture = new Texture();
        texture.id = id;
        texture.target = GLES20.GL_TEXTURE_2D;

        // upload
        GLES20.glBindTexture(texture.target, texture.id);
        GlUtil.checkError();
        // Null data allocates storage for width x height pixels without filling it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                this.width, this.height,
                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        // configure
        GLES20.glTexParameteri(texture.target, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);

        GLES20.glTexParameteri(texture.target, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);

        GLES20.glTexParameteri(texture.target, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glTexParameteri(texture.target, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);

        framebuffer = GlUtil.genFramebuffer();
        // The new framebuffer stays bound after the constructor returns.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GlUtil.checkError();

        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0, texture.target, texture.id, 0);
        GlUtil.checkError();

        final int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // Checked only when Java assertions are enabled.
        assert GLES20.GL_FRAMEBUFFER_COMPLETE == status;
    }

    @Override
    public void bind() {
        // Each bind clears to transparent black and sets the viewport to the texture size, so a
        // pass starts from empty pixels and covers exactly the texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glClearColor(0.f, 0.f, 0.f, 0.f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glViewport(0,
                0,
                this.width, this.height);
    }

    @Override
    public Texture getTexture(){
        return texture;
    }

    @Override
    public void release() {
        // Deletes the framebuffer and its colour texture, so getTexture's texture is gone too.
        GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
        GlUtil.checkError();
        GLES20.glDeleteTextures(1, new int[]{texture.id}, 0);
        GlUtil.checkError();
    }

    private int width;
    private int height;
    private Texture texture;
    private int framebuffer;
}
