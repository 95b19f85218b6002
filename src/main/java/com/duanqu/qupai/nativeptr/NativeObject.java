/*
 * Holds a native pointer as a long; zero means none is held.
 */
package com.duanqu.qupai.nativeptr;

public abstract class NativeObject {
  private long nativePtr;

  protected final long getNativePtr() {
    return nativePtr;
  }

  protected final boolean hasNativePtr() {
    return nativePtr != 0;
  }
}
