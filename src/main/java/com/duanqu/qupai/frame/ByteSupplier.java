/*
 * Supplies a byte array on demand through getBytes.
 */
package com.duanqu.qupai.frame;

public interface ByteSupplier {
    public byte[] getBytes();
}
