/*
 * Draws a texture supplied from outside into a pixel-sized region, mapping pixels to clip space
 * with an orthographic projection and applying a texture-coordinate matrix. create builds two
 * vertex buffers from the region size, one with u reversed for mirroring, plus the projection and
 * the draw call. setSource, setRegion, setTexture and setTransform must therefore come before it.
 * draw picks the buffer by the mirrored flag and sends the current transform array on every call.
 * So setMirrored and setTransform take effect on the next draw, while texture and region changes
 * need create again.
 */
package com.duanqu.qupai.render;

import android.graphics.Rect;
import android.net.Uri;
import android.opengl.Matrix;
import android.util.Log;

import com.duanqu.qupai.gles.DrawCall;
import com.duanqu.qupai.gles.Pipeline;
import com.duanqu.qupai.gles.Program;
import com.duanqu.qupai.gles.ShaderSource;
import com.duanqu.qupai.gles.Texture;
import com.duanqu.qupai.gles.VertexBuffer;

public class TransformNode extends Node {

    private float[] transform;
    private Texture texture;
    private int regionWidth;
    private int regionHeight;
    private Rect region;
    private int rotation;
    private boolean mirrored;
    /**
     * Built from region in create and sent as uPositionTransform.
     */
    private float[] projection;
    private DrawCall program;
    /**
     * Same positions as quadBuffer with u reversed, used when mirrored.
     */
    private VertexBuffer flippedBuffer;

    public TransformNode() {
        super(ThreadKind.IO);
    }

    public void setTransform(float[] transform) {
        this.transform = transform;
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public void setRegion(int width, int height, Rect region) {

        regionWidth = width;
        regionHeight = height;
        this.region = region;
        // rotation is only ever assigned here, to 0, so computeVertices always takes its 0 case.
        rotation = 0;
    }

    public void setMirrored(boolean mirrored) {

        this.mirrored = mirrored;
    }

    @Override
    public void create() {
        super.create();

        // Replaces the unit quad that super.create made with vertices in pixels of the region
        // size.
        quadBuffer = VertexBuffer.create(computeVertices(regionWidth, regionHeight, false));
        flippedBuffer = VertexBuffer.create(computeVertices(regionWidth, regionHeight, true));
        // region must be non-null by now, since orthoMatrix reads its edges.
        projection = orthoMatrix(region);

        program = createProgram();
    }

    @Override
    public void refresh() {

    }

    public void draw() {

        final int positionIndex = program.attributeIndex("aPosition");
        final int texCoordIndex = program.attributeIndex("aTexCoord0");

        // Points both attributes at the buffer matching the mirrored flag, overriding the
        // quadBuffer id set in createProgram.
        program.attributeBuffers[positionIndex] = mirrored ? flippedBuffer.id : quadBuffer.id;
        program.attributeBuffers[texCoordIndex] = mirrored ? flippedBuffer.id : quadBuffer.id;

        final int textureTransformUniform = program.uniformIndex("uTexTransform");
        // Sent again every draw, so a new array passed to setTransform is picked up.
        program.setUniform(textureTransformUniform, transform, 0);

        if (mirrored) {
            // Commits the same buffer the attributes now point at.
            flippedBuffer.commit();
        } else {
            quadBuffer.commit();
        }

        renderQueue.draw(program);
    }

    @Override
    public void destroy() {
        super.destroy();
        program = null;
    }

    private DrawCall createProgram() {
        final Program.ProgramSource programSource = new ShaderSource.ShaderSourceBuilder()
                .define("TEX_TRANSFORM", "1")
                .define("VERT_TRANSFORM", "1")
                .define("SAMPLER", "1")
                .addFragmentUri(Uri.parse("assets://Qupai/GLESv2/Shader/Blit.fsh"))
                .addVertexUri(Uri.parse("assets://Qupai/GLESv2/Shader/Blit.vsh"))
                .build();
        Program p;
        try {
            p = source.getProgram(programSource);
        } catch (Throwable t) {
            Log.e("QupaiRenderer", "failed to load filter", t);
            return null;
        }

        Pipeline pipeline = new Pipeline.PipelineBuilder()
                .setProgram(p)
                .build();
        DrawCall call = new DrawCall.DrawCallBuilder()
                .setPipeline(pipeline)
                .build();


        final int positionIndex = call.attributeIndex("aPosition");
        final int texCoordIndex = call.attributeIndex("aTexCoord0");

        call.attributeBuffers[positionIndex] = quadBuffer.id;
        call.attributeBuffers[texCoordIndex] = quadBuffer.id;

        call.attributes[positionIndex] = positionAttribute;
        call.attributes[texCoordIndex] = texCoordAttribute;

        int textureTransformUniform = call.uniformIndex("uTexTransform");
        call.setUniform(textureTransformUniform, transform, 0);

        int positionTransformUniform = call.uniformIndex("uPositionTransform");
        call.setUniform(positionTransformUniform, projection, 0);

        int textureIndex = call.samplerIndex("sTexture");
        // The texture is bound only here, so a later setTexture does not change what draw samples
        // until create runs again.
        call.setTexture(textureIndex, texture, clampSampler);

        call.elementCount = 4;
        call.firstVertex = 0;

        return call;
    }

    /**
     * Builds four interleaved vertices: x and y in pixels, then u and v. Unflipped, with a 640 x
     * 480 region: (0,480) gets uv (0,0), (640,480) gets (1,0), (0,0) gets (0,1) and (640,0) gets
     * (1,1). The flipped set keeps the positions and swaps u between 0 and 1.
     */
    private float[] computeVertices(float width, float height, boolean flip) {
        float[] vertices = null;
        if (flip) {
            vertices = new float[]{
                    0, height, 1.0f, 0.0f, // left bottom
                    width, height, 0.0f, 0.0f, // right bottom
                    0, 0, 1.0f, 1.0f, // left top
                    width, 0, 0.0f, 1.0f  // right top
            };
        } else {
            // A rotation other than the listed cases leaves vertices null.
            switch (rotation) {
                case 0:
                case 360:
                    vertices = new float[]
                            {
                                    0, height, 0.0f, 0.0f, // left bottom
                                    width, height, 1.0f, 0.0f, // right bottom
                                    0, 0, 0.0f, 1.0f, // left top
                                    width, 0, 1.0f, 1.0f  // right top
                            };
                    break;
                case 90:
                    vertices = new float[]
                            {
                                    0, 0, 0.0f, 0.0f,
                                    0, height, 1.0f, 0.0f,
                                    width, 0, 0.0f, 1.0f,
                                    width, height, 1.0f, 1.0f,
                            };
                    break;
                case 270:
                case -90:
                    vertices = new float[]
                            {
                                    width, height, 0.0f, 0.0f,
                                    width, 0, 1.0f, 0.0f,
                                    0, height, 0.0f, 1.0f,
                                    0, 0, 1.0f, 1.0f,
                            };
                    break;
                default:
                    break;
            }

        }

        return vertices;
    }

    private static float[] orthoMatrix(Rect region) {
        float[] pt = new float[16];
        // Maps x from region.left..right to -1..1, region.bottom to y -1 and region.top to y 1.
        // With a Rect of (0,0,640,480), pixel y 480 lands at the bottom of clip space and y 0 at
        // the top. Near 1 and far -1 keep z 0 at 0.
        Matrix.orthoM(pt, 0, region.left, region.right, region.bottom, region.top, 1.f, -1.f);
        return pt;
    }
}
