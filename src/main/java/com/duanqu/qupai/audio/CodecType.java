/*
 * Enumerates codec kinds, each carrying a fixed integer code.
 */
package com.duanqu.qupai.audio;

public enum CodecType {
  UNSPECIFIED(0),

  MPEG(1),

  JPEG(2);

  public final int value;

  CodecType(int value) {
    this.value = value;
  }
}
