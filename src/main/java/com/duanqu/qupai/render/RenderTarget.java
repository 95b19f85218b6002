/*
 * Render destination: bind before drawing, sample via getTexture, free with release.
 */
package com.duanqu.qupai.render;

import com.duanqu.qupai.gles.Texture;

public interface RenderTarget {
    void release();
    void bind();
    Texture getTexture();
}
