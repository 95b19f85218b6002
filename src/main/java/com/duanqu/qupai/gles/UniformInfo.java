/*
 * Immutable record of one active non-sampler uniform: its location, its array size, the GL type
 * that selects Renderer's glUniform call, and its name.
 */
package com.duanqu.qupai.gles;

public final class UniformInfo {

    public final int size;
    public final int type;
    public final int location;
    public final String name;

    public UniformInfo(int location, int size, int type, String name) {
        this.location = location;
        this.name = name;
        this.size = size;
        this.type = type;
    }
}
