/*
 * Immutable record of one active attribute of a linked program: the location to enable and point,
 * its GL size and type, and its name for lookup.
 */
package com.duanqu.qupai.gles;

public final class VertexAttribute {
    public final int size;
    public final int type;
    public final int location;
    public final String name;

    public VertexAttribute(int location, int size, int type, String name) {
        this.location = location;
        this.size = size;
        this.type = type;
        this.name = name;
    }
}
