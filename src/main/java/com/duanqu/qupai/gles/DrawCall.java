/*
 * Holds everything Renderer.draw needs for one draw: a pipeline, plus per-slot vertex layouts and
 * buffer ids, uniform value arrays, and texture and sampler pairs. Every slot array is sized from
 * the pipeline's program, so slot i lines up with the program's i-th attribute, uniform or
 * sampler. Callers find a slot with the index lookups and fill it before drawing.
 */
package com.duanqu.qupai.gles;

public final class DrawCall {

    public final Pipeline pipeline;
    public final VertexArray[] attributes;
    public final int[] attributeBuffers;
    public final float[][] uniformValues;
    public final int[] uniformOffsets;
    public final Texture[] textures;
    public final TextureParams[] samplerStates;
    /**
     * Zero means Renderer draws without indices using firstVertex; any other value is bound as the
     * element buffer.
     */
    public int indexBuffer;
    public int indexOffset;

    public int firstVertex;
    public int elementCount;

    /**
     * The pipeline must be set on the builder, because the program is read here to size each slot
     * array.
     */
    DrawCall(DrawCallBuilder builder) {
        pipeline = builder.pipeline;
        Program program = pipeline.program;
        int count = program.attributes.length;
        attributes = new VertexArray[count];
        attributeBuffers = new int[count];

        count = program.uniforms.length;
        uniformValues = new float[count][];
        uniformOffsets = new int[count];

        count = program.samplers.length;
        textures = new Texture[count];
        samplerStates = new TextureParams[count];
    }

    public int attributeIndex(String name) {
        return pipeline.program.attributeIndex(name);
    }

    public int uniformIndex(String name) {
        return pipeline.program.uniformIndex(name);
    }

    public int samplerIndex(String name) {
        return pipeline.program.samplerIndex(name);
    }

    /**
     * The offset comes from uniformIndex. The array is stored by reference, and valueOffset is the
     * first float that Renderer uploads.
     */
    public void setUniform(int offset, float[] value, int valueOffset) {
        uniformValues[offset] = value;
        uniformOffsets[offset] = valueOffset;
    }

    public void setTexture(int offset, Texture texture, TextureParams params) {
        textures[offset] = texture;
        samplerStates[offset] = params;
    }

    /**
     * Only the pipeline is configured here; all slot contents are filled on the built DrawCall.
     */
    public static class DrawCallBuilder {
        Pipeline pipeline;

        public DrawCallBuilder setPipeline(Pipeline pipeline) {
            this.pipeline = pipeline;
            return this;
        }

        public DrawCall build() {
            return new DrawCall(this);
        }
    }
}
