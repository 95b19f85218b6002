/*
 * Mutable handle that pairs a GL texture name and target with the TextureParams Renderer last
 * applied to it.
 */
package com.duanqu.qupai.gles;

public final class Texture {
    public int target;

    public TextureParams lastSampler;

    public int id;
}
