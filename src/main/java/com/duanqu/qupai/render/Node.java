/*
 * Base of the render-graph nodes, holding shared quad vertices, input nodes, a program cache and
 * an optional framebuffer target that downstream nodes sample. Subclasses read source and inputs
 * in create, and allocateTarget reads the size, so setSource, addInput and setSize come first.
 * create must run on the GL thread, and destroy releases the target.
 */
package com.duanqu.qupai.render;

import static android.opengl.GLES20.GL_CLAMP_TO_EDGE;
import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_LINEAR;

import com.duanqu.qupai.gles.ProgramCache;
import com.duanqu.qupai.gles.Renderer;
import com.duanqu.qupai.gles.TextureParams;
import com.duanqu.qupai.gles.VertexArray;
import com.duanqu.qupai.gles.VertexBuffer;

import java.util.ArrayList;
import java.util.List;

public abstract class Node {

    public static enum ThreadKind {
        IO,
        BLEND,
    }

    /**
     * Interleaved layout of four floats per vertex: 16-byte stride, position xy at byte 0 and uv
     * at byte 8.
     */
    protected static final VertexArray positionAttribute = new VertexArray(2, GL_FLOAT, 4 * 4, 0);
    protected static final VertexArray texCoordAttribute = new VertexArray(2, GL_FLOAT, 4 * 4, 2 * 4);
    public static final TextureParams clampSampler = new TextureParams(GL_CLAMP_TO_EDGE,
            GL_CLAMP_TO_EDGE,
            GL_LINEAR,
            GL_LINEAR);

    /**
     * Same wrap and filter values as clampSampler.
     */
    protected static final TextureParams defaultSampler = new TextureParams(GL_CLAMP_TO_EDGE,
            GL_CLAMP_TO_EDGE,
            GL_LINEAR,
            GL_LINEAR);

    public Node(ThreadKind thread) {
        threadKind = thread;
    }

    /**
     * Uses the current width and height, so call setSize first. It creates GL objects, so it must
     * run on the GL thread. A target from an earlier call is released first.
     */
    public void allocateTarget() {
        if (target != null) {
            target.release();
        }
        target = new FramebufferTarget(width, height);
    }

    public RenderTarget getTarget() {
        return target;
    }

    public void setSource(ProgramCache source) {
        this.source = source;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }


    /**
     * Duplicates are ignored via equals, and insertion order sets the index subclasses read with
     * inputs.get(0) and inputs.get(1).
     */
    public void addInput(Node input) {
        if (!inputs.contains(input)){
            inputs.add(input);
        }
    }

    public void create() {
        // TransformNode replaces this buffer with its own after calling here.
        quadBuffer = VertexBuffer.create(quadVertices);
    }

    public abstract void refresh();

    public void destroy() {
        if (target != null) {
            target.release();
            target = null;
        }
    }

    protected int width;
    protected int height;

    /**
     * Clip-space quad with texture coordinates; draw calls use the first four vertices, and the
     * last two repeat the right-hand pair.
     */
    private final float[] quadVertices = new float[] {
            -1, -1, 0.0f, 0.0f, // left bottom
            -1, 1, 0.0f, 1.0f, // left top
            1, -1, 1.0f, 0.0f, // right bottom
            1, 1, 1.0f, 1.0f, // right top
            1, -1, 1.0f, 0.0f, // right bottom
            1, 1, 1.0f, 1.0f}; // right top

    private ThreadKind threadKind;

    protected ProgramCache source;

    protected VertexBuffer quadBuffer;

    protected Renderer renderQueue = new Renderer();

    protected List<Node> inputs = new ArrayList<Node>();

    protected RenderTarget target;
}
