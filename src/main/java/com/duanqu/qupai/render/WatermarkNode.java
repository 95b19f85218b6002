/*
 * Draws a bitmap watermark as a textured quad at a chosen screen corner. configure only stores the
 * path, the pixel offsets and the corner. create then loads the bitmap into a GL texture, builds a
 * four-vertex quad from the node size and bitmap size, and builds a blit draw call bound to that
 * texture and quad, in that order. hasWatermark turns false once a load yields no bitmap, so the
 * pipeline skips create and draw afterwards. draw commits the quad buffer and submits the draw
 * call to the inherited render queue.
 */
package com.duanqu.qupai.render;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.duanqu.qupai.gles.DrawCall;
import com.duanqu.qupai.gles.Pipeline;
import com.duanqu.qupai.gles.Program;
import com.duanqu.qupai.gles.ShaderSource;
import com.duanqu.qupai.gles.Texture;
import com.duanqu.qupai.gles.VertexBuffer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import static android.opengl.GLES20.GL_CLAMP_TO_EDGE;
import static android.opengl.GLES20.GL_LINEAR;
import static android.opengl.GLES20.GL_RGBA;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_S;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_T;
import static android.opengl.GLES20.GL_UNSIGNED_BYTE;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glTexParameteri;
import static android.opengl.GLUtils.texImage2D;
import static com.duanqu.qupai.gles.GlUtil.checkError;
import static com.duanqu.qupai.gles.GlUtil.genTexture;

public class WatermarkNode extends Node {

    private DrawCall watermarkProgram;
    private Texture watermarkTexture;
    private AssetManager assetManager;
    private String watermarkPath;
    /**
     * Starts true and turns false only in loadWatermarkTexture when no bitmap is decoded;
     * configure does not reset it.
     */
    private boolean watermarkValid = true;
    /**
     * Pixel size of the last decoded bitmap, used as the quad's width and height.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Pixel distances from the chosen corner's two edges; with corner 1 they are measured from the
     * right and top edges.
     */
    private int offsetX = 14;
    private int offsetY = 14;
    private int corner = 1;

    public WatermarkNode(AssetManager asset){
        super(ThreadKind.BLEND);
        assetManager = asset;
    }

    public void configure(String path, int x, int y, int align) {
        watermarkPath = path;
        offsetX = x;
        offsetY = y;
        corner = align;
    }

    public boolean hasWatermark() {
        return watermarkPath != null && watermarkValid;
    }

    @Override
    public void create() {
        super.create();

        // Order matters: loading the texture sets bitmapWidth/bitmapHeight used for the quad, and
        // buildProgram reads quadBuffer.id and watermarkTexture.
        watermarkTexture = loadWatermarkTexture();
        // The quad uses the inherited width and height, so setSize must come before create, as the
        // pipeline does.
        quadBuffer = VertexBuffer.create(buildQuadVertices(corner, width, height, bitmapWidth, bitmapHeight, offsetX, offsetY));
        watermarkProgram = buildProgram();
    }

    @Override
    public void destroy() {
        // Only drops the texture reference; the next create loads a fresh one.
        super.destroy();
        watermarkTexture = null;
    }

    @Override
    public void refresh() {

    }

    /**
     * Commits the quad, then queues the draw call; both exist only after create.
     */
    public void draw() {
        quadBuffer.commit();
        renderQueue.draw(watermarkProgram);
    }

    // corner modes: 1 right-top, 2 left-top, 3 right-bottom, 4 left-bottom
    private static float[] buildQuadVertices(int cornerMode, int screenWidth, int screenHeight, int tw, int th, int x, int y) {
        // Each row is clip-space x, y, then u, v; a pixel p on an axis of size s maps to -1 +
        // 2p/s, or 1 - 2p/s from the right or top edge. For corner 1 on 720x1280 with a 100x50
        // bitmap at offsets 14, left x = 1 - 228/720 = 0.683, right x = 0.961, bottom y = 1 -
        // 128/1280 = 0.9 and top y = 0.978.
        float[] vertices;
        switch (cornerMode) {
            case 1:
                // Top vertices take v = 0, so the bitmap's first row, uploaded at t = 0, appears
                // at the top of the quad.
                vertices = new float[]{
                        1.0f - 2.0f * (x + tw) / screenWidth, 1.0f - 2.0f * (y + th) / screenHeight, 0, 1,
                        1.0f - 2.0f * x / screenWidth, 1.0f - 2.0f * (y + th) / screenHeight, 1, 1,
                        1.0f - 2.0f * (x + tw) / screenWidth, 1.0f - 2.0f * y / screenHeight, 0, 0,
                        1.0f - 2.0f * x / screenWidth, 1.0f - 2.0f * y / screenHeight, 1, 0,
                };
                break;
            case 2:
                vertices = new float[]{
                        -1.0f + 2.0f * x / screenWidth, 1.0f - 2.0f * (y + th) / screenHeight, 0, 1,
                        -1.0f + 2.0f * (x + tw) / screenWidth, 1.0f - 2.0f * (y + th) / screenHeight, 1, 1,
                        -1.0f + 2.0f * x / screenWidth, 1.0f - 2.0f * y / screenHeight, 0, 0,
                        -1.0f + 2.0f * (x + tw) / screenWidth, 1.0f - 2.0f * y / screenHeight, 1, 0,
                };
                break;
            case 3:
                vertices = new float[]{
                        1.0f - 2.0f * (x + tw) / screenWidth, -1.0f + 2.0f * y / screenHeight, 0, 1,
                        1.0f - 2.0f * x / screenWidth, -1.0f + 2.0f * y / screenHeight, 1, 1,
                        1.0f - 2.0f * (x + tw) / screenWidth, -1.0f + 2.0f * (y + th) / screenHeight, 0, 0,
                        1.0f - 2.0f * x / screenWidth, -1.0f + 2.0f * (y + th) / screenHeight, 1, 0,
                };
                break;
            case 4:
                vertices = new float[]{
                        -1.0f + 2.0f * x / screenWidth, -1.0f + 2.0f * y / screenHeight, 0, 1,
                        -1.0f + 2.0f * (x + tw) / screenWidth, -1.0f + 2.0f * y / screenHeight, 1, 1,
                        -1.0f + 2.0f * x / screenWidth, -1.0f + 2.0f * (y + th) / screenHeight, 0, 0,
                        -1.0f + 2.0f * (x + tw) / screenWidth, -1.0f + 2.0f * (y + th) / screenHeight, 1, 0,
                };
                break;
            default:
                // Any corner value outside 1 to 4 throws, which aborts create.
                throw new IllegalArgumentException();
        }
        return vertices;
    }

    private DrawCall buildProgram() {
        Program.ProgramSource programSource = new ShaderSource.ShaderSourceBuilder()
                .addFragmentUri(Uri.parse("assets://Qupai/GLESv2/Shader/Blit.fsh"))
                .addVertexUri(Uri.parse("assets://Qupai/GLESv2/Shader/Blit.vsh"))
                .build();

        Program program;
        // Any failure while fetching the program is logged and yields a null draw call instead of
        // propagating.
        try {
            program = source.getProgram(programSource);
        } catch (Throwable e) {
            Log.e("QupaiRenderer", "failed to load filter", e);
            return null;
        }

        Pipeline pipeline = new Pipeline.PipelineBuilder()
                .setProgram(program)
                .build();

        DrawCall inputProgram = new DrawCall.DrawCallBuilder()
                .setPipeline(pipeline)
                .build();

        final int positionIndex = inputProgram.attributeIndex("aPosition");
        final int texCoordIndex = inputProgram.attributeIndex("aTexCoord0");

        // Both attributes read the same interleaved vertex buffer of x, y, u, v rows built in
        // create.
        inputProgram.attributeBuffers[positionIndex] = quadBuffer.id;
        inputProgram.attributeBuffers[texCoordIndex] = quadBuffer.id;

        inputProgram.attributes[positionIndex] = positionAttribute;
        inputProgram.attributes[texCoordIndex] = texCoordAttribute;

        inputProgram.setTexture(inputProgram.samplerIndex("sTexture"), watermarkTexture, clampSampler);

        // Four vertices from index 0 cover the whole quad built by buildQuadVertices.
        inputProgram.elementCount = 4;
        inputProgram.firstVertex = 0;

        return inputProgram;
    }

    /**
     * Requires watermarkPath to be non-null; on success it also records bitmapWidth and
     * bitmapHeight for the quad.
     */
    private Texture loadWatermarkTexture() {


        InputStream is = null;
        Bitmap bitmap = null;
        try {
            if (watermarkPath.startsWith("/")) {
                bitmap = BitmapFactory.decodeFile(watermarkPath);
            } else {
                FileNotFoundException fileNotFoundException = null;
                try {
                    if (watermarkPath.startsWith("assets://")) {
                        is = assetManager.open(watermarkPath.replace("assets://", ""));
                    } else {
                        is = assetManager.open(watermarkPath);
                    }
                } catch (FileNotFoundException e) {
                    fileNotFoundException = e;
                }
                // A missing asset is logged and leaves bitmap null, so it falls through to the
                // invalid case below.
                if (fileNotFoundException == null) {
                    bitmap = BitmapFactory.decodeStream(is);
                } else {
                    fileNotFoundException.printStackTrace();
                    Log.e("WatermarkNode", "can not find watermark file with path \'" + watermarkPath + "\'");
                }
            }
            // A missing file or an undecodable image lands here; marking the watermark invalid
            // makes hasWatermark false from then on.
            if (bitmap == null) {
                watermarkValid = false;
                return null;
            } else {
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
                Texture texture = new Texture();
                texture.id = genTexture();
                texture.target = GL_TEXTURE_2D;
                glBindTexture(texture.target, texture.id);
                checkError();
                // Uploads as RGBA bytes to level 0 with linear filtering and edge clamping; no
                // mipmaps are made, and the non-mipmap linear min filter keeps the texture
                // complete.
                texImage2D(GL_TEXTURE_2D, 0, GL_RGBA, bitmap, GL_UNSIGNED_BYTE, 0);
                checkError();
                glTexParameteri(texture.target, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
                checkError();
                glTexParameteri(texture.target, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
                checkError();
                glTexParameteri(texture.target, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
                checkError();
                glTexParameteri(texture.target, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
                checkError();
                return texture;
            }
        } catch (IOException e) {
            // Other I/O errors return null without clearing watermarkValid.
            e.printStackTrace();
            return null;
        } finally {
            // Closes the asset stream on every path; file decoding opens no stream, so there it
            // stays null.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
