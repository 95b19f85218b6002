/*
 * Immutable filter and wrap values that Renderer applies with glTexParameteri, comparing instances
 * by reference to skip repeats.
 */
package com.duanqu.qupai.gles;

public final class TextureParams {

    public final int wrapS;
    public final int wrapT;
    public final int magFilter;
    public final int minFilter;

    public TextureParams(int wrapS, int wrapT, int magFilter, int minFilter) {
        this.wrapS = wrapS;
        this.wrapT = wrapT;
        this.magFilter = magFilter;
        this.minFilter = minFilter;
    }
}
