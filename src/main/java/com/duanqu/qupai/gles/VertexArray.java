/*
 * Immutable layout of one attribute in a bound buffer, passed to glVertexAttribPointer as size,
 * type, stride and byte offset, without normalisation.
 */
package com.duanqu.qupai.gles;

public final class VertexArray {
    public final int size;
    public final int type;
    public final int stride;
    public final int offset;

    public VertexArray(int size, int type, int stride, int offset) {
        this.size = size;
        this.type = type;
        this.stride = stride;
        this.offset = offset;
    }
}
