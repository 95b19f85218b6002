/*
 * Renders one pass of a skin-beautify shader over three textures: the first input node's texture,
 * the second input node's texture, and a colour palette image read from the app's assets. create
 * builds the draw call once, so setSource and two addInput calls must come before it. It must also
 * run with a current GL context, because palette loading uploads a texture. refresh rebinds the
 * palette for the current levelCount, and draw commits the quad and submits the call; both lock on
 * the node.
 */
package com.duanqu.qupai.render;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.duanqu.qupai.gles.DrawCall;
import com.duanqu.qupai.gles.GlUtil;
import com.duanqu.qupai.gles.Pipeline;
import com.duanqu.qupai.gles.Program;
import com.duanqu.qupai.gles.ShaderSource;
import com.duanqu.qupai.gles.Texture;

import java.io.IOException;
import java.io.InputStream;

public class BeautifierNode extends Node {

    /**
     * Palette level, used 1-based: level n reads beauty_n.png and is cached in textures[n - 1], so
     * with the seven-slot array it must stay between 1 and 7.
     */
    private int levelCount = 7;

    private DrawCall program;
    private Texture[] textures;
    private AssetManager assets;

    public BeautifierNode(AssetManager assets) {
        super(ThreadKind.IO);
        this.assets = assets;
    }

    @Override
    public void create() {
        super.create();

        // One slot per palette level; a fresh array here means every level is loaded again after
        // destroy and create.
        textures = new Texture[7];
        program = createProgram();
    }

    @Override
    public synchronized void refresh() {
        // Served from the cache when this level has already loaded, so repeated refresh calls cost
        // no decode or upload.
        Texture texture = loadTexture(levelCount);
        int textureIndex = program.samplerIndex("sColorPalette");
        program.setTexture(textureIndex, texture, clampSampler);
    }

    public synchronized void draw() {
        quadBuffer.commit();
        renderQueue.draw(program);
    }

    @Override
    public void destroy() {
        super.destroy();
        program = null;
        textures = null;
    }

    private DrawCall createProgram() {

        final float skinRed = 0.49803922f;
        final float skinBlue = 0.54901963f;

        final Program.ProgramSource programSource = new ShaderSource.ShaderSourceBuilder()
                .define("SKIN_RED", Float.toString(skinRed))
                .define("SKIN_BLUE", Float.toString(skinBlue))
                .addVertexUri(Uri.parse("assets://Qupai/GLESv2/Shader/Blit.vsh"))
                .addFragmentUri(Uri.parse("assets://Qupai/GLESv2/Shader/SkinBeautify.fsh"))
                .build();

        Program glProgram;
        try {
            // Any Throwable from the program cache is caught and logged, and the draw call becomes
            // null.
            glProgram = source.getProgram(programSource);
        } catch (Throwable t) {
            Log.e("BeautifierNode","createBeautiferDrawingPass failed");
            return null;
        }


        Pipeline pipeline = new Pipeline.PipelineBuilder()
                .setProgram(glProgram)
                .build();
        DrawCall call = new DrawCall.DrawCallBuilder()
                .setPipeline(pipeline)
                .build();

        final int positionIndex = call.attributeIndex("aPosition");
        final int texCoordIndex = call.attributeIndex("aTexCoord0");

        // Both attributes read the one interleaved quad buffer: position at byte 0 and texture
        // coordinate at byte 8, stride 16, as laid out in Node.
        call.attributes[positionIndex] = positionAttribute;
        call.attributes[texCoordIndex] = texCoordAttribute;

        call.attributeBuffers[positionIndex] = quadBuffer.id;
        call.attributeBuffers[texCoordIndex] = quadBuffer.id;

        {

            // Input order matters: the node added first feeds sTexture and the second feeds
            // sGaussianTexture. Each must already have a target, so allocateTarget on the inputs
            // precedes this create.
            int textureIndex = call.samplerIndex("sTexture");
            Texture texture = inputs.get(0).getTarget().getTexture();
            call.setTexture(textureIndex, texture, clampSampler);
        }

        {

            int textureIndex = call.samplerIndex("sGaussianTexture");
            Texture texture = inputs.get(1).getTarget().getTexture();
            call.setTexture(textureIndex, texture, clampSampler);
        }

        {
            int textureIndex = call.samplerIndex("sColorPalette");
            Texture texture = loadTexture(levelCount);
            call.setTexture(textureIndex, texture, clampSampler);
        }

        // Draws the first four vertices of the quad buffer, which cover the whole quad.
        call.elementCount = 4;
        call.firstVertex = 0;

        return call;
    }

    /**
     * Returns the cached texture for level, loading it on first use; for example, level 7 opens
     * Qupai/SkinBeautifier/beauty_7.png and fills textures[6]. If opening the asset throws
     * IOException, the slot stays null, null is returned, and the next call tries again.
     */
    private Texture loadTexture(int level) {
        if (textures[level - 1] == null) {
            String name = String.format("Qupai/SkinBeautifier/beauty_%d.png", level);
            InputStream stream = null;
            try {

                stream = assets.open(name);
                Bitmap bitmap = BitmapFactory.decodeStream(stream);

                Texture texture = new Texture();
                texture.id = GlUtil.genTexture();
                texture.target = GLES20.GL_TEXTURE_2D;

                // upload
                GLES20.glBindTexture(texture.target, texture.id);
                GlUtil.checkError();
                // Uploads the bitmap as mip level 0 only, so the non-mipmap linear min filter
                // below is what keeps the texture complete under GLES 2.0 rules.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap, GLES20.GL_UNSIGNED_BYTE, 0);
                GlUtil.checkError();

                GLES20.glTexParameteri(texture.target, GLES20.GL_TEXTURE_MIN_FILTER,
                        GLES20.GL_LINEAR);
                GlUtil.checkError();
                GLES20.glTexParameteri(texture.target, GLES20.GL_TEXTURE_MAG_FILTER,
                        GLES20.GL_LINEAR);
                GlUtil.checkError();
                GLES20.glTexParameteri(texture.target, GLES20.GL_TEXTURE_WRAP_S,
                        GLES20.GL_CLAMP_TO_EDGE);
                GlUtil.checkError();
                GLES20.glTexParameteri(texture.target, GLES20.GL_TEXTURE_WRAP_T,
                        GLES20.GL_CLAMP_TO_EDGE);
                GlUtil.checkError();
                // Stored only after the upload and parameters are set, so a failure before this
                // leaves the slot empty.
                textures[level - 1] = texture;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return textures[level - 1];
    }
}
