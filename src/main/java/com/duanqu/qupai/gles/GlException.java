/*
 * Checked exception for GL failures that carries only a message.
 */
package com.duanqu.qupai.gles;

public class GlException extends Exception {
    public GlException(String msg) {
        super(msg);
    }
}
