/*
 * Pairs a linked Program with the primitive mode Renderer passes to glDrawArrays or
 * glDrawElements. The builder starts the mode at GL_TRIANGLE_STRIP and has no setter for it, so
 * every built pipeline draws strips.
 */
package com.duanqu.qupai.gles;

import static android.opengl.GLES20.GL_TRIANGLE_STRIP;

public final class Pipeline {

    public final Program program;
    public final int primitiveMode;

    Pipeline(PipelineBuilder builder) {
        program = builder.program;
        primitiveMode = builder.primitiveMode;
    }

    public static final class PipelineBuilder {

        private Program program;
        private int primitiveMode = GL_TRIANGLE_STRIP;

        public PipelineBuilder setProgram(Program program) {
            this.program = program;
            return this;
        }

        public Pipeline build() {
            return new Pipeline(this);
        }
    }
}
