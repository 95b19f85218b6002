/*
 * Blurs the first input node's texture with a one-dimensional Gaussian convolution whose sample
 * offsets step along the vector given by the constructor's width and height. create precompiles
 * five shader variants for radii 1, 2, 3, 4 and 7, with weights and offsets baked in as defines,
 * and draw picks one by the current radius. gaussianWeights uses a fixed standard deviation of 2.
 * computeOffsets then merges the weights in pairs, so each shader sample reads two neighbouring
 * texels through linear filtering.
 */
package com.duanqu.qupai.render;

import android.net.Uri;
import android.util.Log;

import com.duanqu.qupai.gles.DrawCall;
import com.duanqu.qupai.gles.Pipeline;
import com.duanqu.qupai.gles.Program;
import com.duanqu.qupai.gles.ShaderSource;
import com.duanqu.qupai.gles.Texture;

public final class BlurNode extends Node {

    /**
     * Scale factors for the sample offsets along x and y; a zero in one keeps the blur on the
     * other axis.
     */
    private final int x;
    private final int y;

    private int radius = 4;
    /**
     * Indexed 0 to 3 for radii 1 to 4 and 4 for radius 7; an entry is null where program lookup
     * failed.
     */
    private DrawCall passes[];

    public BlurNode(int width, int height) {
        super(ThreadKind.IO);

        this.x = width;
        this.y = height;
    }

    public void setRadius(int radius) {
        synchronized (this) {
            this.radius = radius;
        }
    }

    @Override
    public void create() {
        super.create();

        passes = new DrawCall[]{
                createPass(1),
                createPass(2),
                createPass(3),
                createPass(4),
                createPass(7),
        };
    }

    @Override
    public void refresh() {

    }

    public void draw() {

        quadBuffer.commit();

        // Radius 1 to 4 picks passes[radius - 1], and anything above 4 uses the radius-7 pass; for
        // example, radius 6 gives index 4.
        int passIndex = radius <= 4? radius - 1 : 4;
        renderQueue.draw(passes[passIndex]);
    }

    @Override
    public void destroy() {
        super.destroy();

        passes = null;
    }

    private DrawCall createPass(int radius) {
        final float standardDeviation = 2.f;
        // Holds radius + 1 one-sided weights, centre first.
        float[] co = gaussianWeights(standardDeviation, radius);
        float[] off =  new float[co.length];

        final ShaderSource.ShaderSourceBuilder builder = new ShaderSource.ShaderSourceBuilder();

        // Rewrites co in place to paired weights and fills off with matching signed offsets.
        computeOffsets(co, off);

        for (int i = 0; i < co.length; i++) {
            builder.define("CONVOLVE_1D_CO" + i, Float.toString(co[i]));

            // Offsets are scaled by x/480 and y/480; for example, with x 240 and y 0, an offset of
            // 0.638 becomes about "0.319,0.0".
            String str = off[i] / 480.0f * x + "," + off[i] / 480.0f * y;
            builder.define("CONVOLVE_1D_OFF" + i, str);
        }
        builder
                .define("CONVOLVE_1D_VARYING_COUNT", String.format("%d", co.length));

        // Only the radius-7 pass gets DARKEN.
        if (radius > 4) {
            builder
                    .define("DARKEN", "1");
        }

        Program.ProgramSource prog = builder
                .define("VERT_TRANSFORM", "1")
                .addVertexUri(Uri.parse("assets://Qupai/GLESv2/Shader/Convolve1D.vsh"))
                .addVertexUri(Uri.parse("assets://Qupai/GLESv2/Shader/Convolve1DMain.vsh"))
                .addFragmentUri(Uri.parse("assets://Qupai/GLESv2/Shader/Convolve1D.fsh"))
                .addFragmentUri(Uri.parse("assets://Qupai/GLESv2/Shader/Convolve1DMain.fsh"))
                .build();

        Program program;
        try {
            program = source.getProgram(prog);
        } catch (Throwable t) {
            Log.e("BlurNode", "GlProgram create failed");
            return null;
        }

        Pipeline pipeline = new Pipeline.PipelineBuilder()
                .setProgram(program)
                .build();
        DrawCall call = new DrawCall.DrawCallBuilder()
                .setPipeline(pipeline)
                .build();

        final int positionIndex = call.attributeIndex("aPosition");
        final int texCoordIndex = call.attributeIndex("aTexCoord0");


        call.attributes[positionIndex] = positionAttribute;
        call.attributes[texCoordIndex] = texCoordAttribute;


        call.attributeBuffers[positionIndex] = quadBuffer.id;
        call.attributeBuffers[texCoordIndex] = quadBuffer.id;


        final int textureIndex = call.samplerIndex("sTexture");
        {
            Texture texture = inputs.get(0).getTarget().getTexture();
            call.setTexture(textureIndex, texture, clampSampler);
        }

        call.elementCount = 4;
        call.firstVertex = 0;
        return call;
    }

    // Blur core
    private static float[] gaussianWeights(float standardDeviation, int numElements) {
        // One entry per distance 0 to numElements; the kernel is symmetric, so negative distances
        // are not stored.
        float[] kernel = new float[numElements + 1];
        for (int i = 0; i < kernel.length; ++i) {
            kernel[i] = (float) gaussian(standardDeviation, i);
        }

        // The centre is counted once and every other tap twice for its mirror. For radius 1: g(0)
        // 0.1995 and g(1) 0.1760 give a total of 0.5515, normalised to 0.3617 and 0.3192.
        float total = kernel[0];
        for (int i = 1; i < kernel.length; ++i) {
            total += 2 * kernel[i];
        }

        for (int i = 0; i < kernel.length; ++i) {
            kernel[i] /= total;
        }
        return kernel;
    }

    // Combines adjacent kernel taps in pairs and computes their sample offsets
    private static void computeOffsets(float kernel[], float offset[])
    {
        int i = 0;
        // An even length halves the centre so it pairs with a neighbour on each side. An odd
        // length keeps the centre alone at offset 0 and starts pairing at 1. For radius 1, the
        // centre 0.3617 halves to 0.1808 and pairs with 0.3192 to total 0.5, giving taps of 0.5 at
        // +0.638 and -0.638.
        if (kernel.length % 2 == 0) {
            kernel[0] /= 2.f;
        } else {
            offset[0] = 0;
            i = 1;
        }
        for (; i < kernel.length; i += 2) {
            final float first = kernel[i];
            final float second = kernel[i + 1];
            final float total = first + second;
            kernel[i] = total;
            kernel[i + 1] = total;
            // Puts the combined tap between texels i and i + 1, at the point where linear sampling
            // reproduces their weight ratio; slot i + 1 holds the mirrored offset.
            offset[i] = second / total + i;
            offset[i + 1] = -offset[i];
        }
    }

    private static double gaussian(double sigma, double x) {
        // Normal density at x with mean 0; its scale factor cancels out in the normalisation.
        return 1.0 / (Math.sqrt(2.0 * Math.PI) * sigma) * Math.exp(-x * x / (2.0 * sigma * sigma));
    }
}
