/*
 * GL shader failure that carries the info log as its message, the status enum that failed
 * (GL_COMPILE_STATUS or GL_LINK_STATUS), and, for compile failures, the shader source.
 */
package com.duanqu.qupai.gles;

public final class ShaderException extends GlException {
    public final int errorCode;
    public final String source;

    public ShaderException(String message, int errorCode, String source) {
        super(message);
        this.errorCode = errorCode;
        this.source = source;
    }

    public ShaderException(String message, int errorCode) {
        this(message, errorCode, null);
    }

    @Override
    public String toString() {
        return super.toString() + "\n" + " source: \n" + source;
    }
}
