/*
 * Immutable record of one active sampler uniform: the location Renderer sets to a texture unit,
 * its GL array size and type, and the name that samplerIndex matches.
 */
package com.duanqu.qupai.gles;

public class SamplerInfo {

    public final int location;
    public final int size;
    public final int type;
    public final String name;

    public SamplerInfo(int location, int size, int type, String name) {
        this.location = location;
        this.size = size;
        this.type = type;
        this.name = name;
    }
}
