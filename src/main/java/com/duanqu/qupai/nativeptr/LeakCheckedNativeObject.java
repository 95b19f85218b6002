/*
 * Throws AssertionError on finalization while a nonzero native pointer is still set.
 */
package com.duanqu.qupai.nativeptr;

public class LeakCheckedNativeObject extends NativeObject {
  @Override
  protected void finalize() throws Throwable {
    final long p = getNativePtr();
    if (p != 0) throw new AssertionError("LEAK: " + this + " Ptr_ " + p);
    super.finalize();
  }
}
