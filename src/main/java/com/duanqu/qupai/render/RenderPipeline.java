/*
 * Builds a fixed graph of rendering nodes and draws it through an inner session. A transform node
 * reads the input texture, two blur nodes run in sequence on its output, and a final node combines
 * the source with the second blur; an optional watermark is blended on top. Mode 1 runs the whole
 * graph, mode 2 stops after the second blur, and any other value draws only the transform node.
 * Session create configures the nodes on the calling GL thread and binds a Handler to its Looper.
 * Later setMode calls post to that Handler, and draw and applyMode share the session lock.
 */
package com.duanqu.qupai.render;

import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duanqu.qupai.gles.ProgramCache;
import com.duanqu.qupai.gles.Texture;
import com.duanqu.qupai.logger.data.collect.DataCollector;

import static android.opengl.GLES20.GL_BLEND;
import static android.opengl.GLES20.GL_ONE;
import static android.opengl.GLES20.glBlendFunc;
import static android.opengl.GLES20.glDisable;
import static android.opengl.GLES20.glEnable;
import static com.duanqu.qupai.gles.GlUtil.checkError;

public class RenderPipeline {

    private ProgramCache programLoader;

    /**
     * Wiring is fixed in the constructor: firstPass reads sourceNode, secondPass reads firstPass,
     * and overlayNode reads sourceNode then secondPass; applyMode adds the same inputs again for
     * modes 1 and 2.
     */
    private TransformNode sourceNode;
    private BlurNode firstPass;
    private BlurNode secondPass;
    private BeautifierNode overlayNode;
    private WatermarkNode watermarkNode;

    private PipelineSession session;
    private Handler renderHandler;

    private int renderMode;

    /**
     * Holds the per-surface inputs (texture, region, transform, listener) that applyMode pushes
     * into the nodes, so they must be set before create or before the next mode change.
     */
    public class PipelineSession implements Renderable {

        private int currentMode;
        private Texture texture;
        private int viewportX;
        private int viewportY;
        private Rect viewport;
        private float[]transform;
        private Callback listener;

        private long passStartTime, passEndTime;

        // what == 1: switch render mode (arg1), what == 2: refresh the node in obj
        private Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                switch (msg.what) {
                    case 1:
                        applyMode(msg.arg1);
                        break;
                    case 2:
                        ((Node)msg.obj).refresh();
                        break;
                    default: break;
                }
                return false;
            }
        };

        @Override
        public void create() {
            // Applies the mode synchronously first, so the first draw already has configured
            // nodes; the Handler uses this thread's Looper, so create must run on a Looper thread,
            // and later mode changes run here too.
            applyMode(renderMode);
            renderHandler = new Handler(Looper.myLooper(), callback);
        }

        @Override
        public void destroy() {
            // Clearing the Handler first makes setMode stop posting; the nodes are destroyed
            // before the shared program cache is cleared.
            renderHandler = null;

            sourceNode.destroy();
            firstPass.destroy();
            secondPass.destroy();
            overlayNode.destroy();
            watermarkNode.destroy();
            programLoader.clear();
        }

        @Override
        public void setTransform(float[] transform) {
            // Kept as well as forwarded because applyMode reapplies it to sourceNode when the mode
            // changes.
            this.transform = transform;
            sourceNode.setTransform(transform);
        }

        @Override
        public void setRegion(int x, int y, Rect region) {
            // Only stored; the offset and size reach the nodes at the next applyMode, which takes
            // every node size from region.width() and region.height().
            this.viewportX = x;
            this.viewportY = y;
            this.viewport = region;
        }

        @Override
        public void setTexture(Texture texture) {
            this.texture = texture;
        }

        @Override
        public void setMirrored(boolean mirrored) {
            if (null == sourceNode) {
                throw new IllegalArgumentException();
            }
            sourceNode.setMirrored(mirrored);
        }

        @Override
        public void setCallback(Callback listener) {
            this.listener = listener;
        }

        @Override
        public void draw() {
            // Same monitor as applyMode, so a mode change and a frame never interleave; listener
            // must be non-null here.
            synchronized (this) {
                boolean hasWatermark = watermarkNode.hasWatermark();
                // Mode 1: source, first blur and second blur each render into their own target,
                // then the final node draws between listener.onStart and onStop.
                if (1 == currentMode) {
                    passStartTime = System.currentTimeMillis();

                    sourceNode.getTarget().bind();
                    sourceNode.draw();


                    firstPass.getTarget().bind();
                    firstPass.draw();


                    secondPass.getTarget().bind();
                    secondPass.draw();

                    listener.onStart();
                    // Blending stays enabled with GL_ONE, GL_ONE across both the final node and
                    // the watermark, so each is added to the destination: 0.3 over 0.5 gives 0.8.
                    if (hasWatermark) {
                        glEnable(GL_BLEND);
                        checkError();
                        glBlendFunc(GL_ONE, GL_ONE);
                        checkError();
                    }
                    overlayNode.draw();

                    if (hasWatermark) {
                        watermarkNode.draw();
                        glDisable(GL_BLEND);
                        checkError();
                    }

                    listener.onStop();
                    passEndTime = System.currentTimeMillis();
                    // Skips zero or negative spans, e.g. when both clock reads fall in the same
                    // millisecond.
                    if (passEndTime > passStartTime) {
                        DataCollector.getInstance().record(18,
                                passEndTime - passStartTime);
                    }
                } else if (2 == currentMode) {
                    // Mode 2: only the source and the first blur have targets; the second blur
                    // draws as the final stage, matching applyMode, which allocates it no target.
                    sourceNode.getTarget().bind();
                    sourceNode.draw();

                    firstPass.getTarget().bind();
                    firstPass.draw();

                    listener.onStart();
                    if (hasWatermark) {
                        glEnable(GL_BLEND);
                        checkError();
                        glBlendFunc(GL_ONE, GL_ONE);
                        checkError();
                    }
                    secondPass.draw();

                    if (hasWatermark) {
                        watermarkNode.draw();
                        glDisable(GL_BLEND);
                        checkError();
                    }
                    listener.onStop();
                } else {
                    listener.onStart();
                    if (hasWatermark) {
                        glEnable(GL_BLEND);
                        checkError();
                        glBlendFunc(GL_ONE, GL_ONE);
                    }
                    sourceNode.draw();

                    if (hasWatermark) {
                        watermarkNode.draw();
                        glDisable(GL_BLEND);
                        checkError();
                    }
                    listener.onStop();
                }
            }
        }

        /**
         * Rebuilds node state for a mode: radii, inputs, source settings, sizes, create and target
         * allocation; region must already be set, since viewport.width() is read unguarded.
         */
        private void applyMode(int mode) {
            synchronized (this) {
                synchronized (this) {
                    // Radius 4 for both blur passes here, against 7 in mode 2; the final node
                    // takes both the unblurred source and the blurred result.
                    if (1 == mode) {
                        firstPass.setRadius(4);
                        secondPass.setRadius(4);
                        firstPass.addInput(sourceNode);
                        secondPass.addInput(firstPass);
                        overlayNode.addInput(sourceNode);
                        overlayNode.addInput(secondPass);
                        sourceNode.setTexture(texture);
                        sourceNode.setRegion(viewportX, viewportY, viewport);
                        sourceNode.setTransform(transform);
                        sourceNode.setSize(viewport.width(), viewport.height());
                        sourceNode.create();
                        sourceNode.allocateTarget();
                        firstPass.setSize(viewport.width(), viewport.height());
                        firstPass.create();
                        firstPass.allocateTarget();
                        secondPass.setSize(viewport.width(), viewport.height());
                        secondPass.create();
                        secondPass.allocateTarget();
                        overlayNode.setSize(viewport.width(), viewport.height());
                        overlayNode.create();

                    } else if (2 == mode) {
                        // Mode 2 uses the wider radius 7 and has no final node, so secondPass gets
                        // no target and draws straight to the output in draw.
                        firstPass.setRadius(7);
                        secondPass.setRadius(7);
                        firstPass.addInput(sourceNode);
                        secondPass.addInput(firstPass);
                        sourceNode.setTexture(texture);
                        sourceNode.setRegion(viewportX, viewportY, viewport);
                        sourceNode.setTransform(transform);
                        sourceNode.setSize(viewport.width(), viewport.height());
                        sourceNode.create();
                        sourceNode.allocateTarget();
                        firstPass.setSize(viewport.width(), viewport.height());
                        firstPass.create();
                        firstPass.allocateTarget();
                        secondPass.setSize(viewport.width(), viewport.height());
                        secondPass.create();
                    } else {
                        sourceNode.setTexture(texture);
                        sourceNode.setRegion(viewportX, viewportY, viewport);
                        sourceNode.setTransform(transform);
                        sourceNode.setSize(viewport.width(), viewport.height());
                        sourceNode.create();
                    }
                    // The watermark is sized to the same viewport and created only when a path is
                    // configured and no load has failed.
                    if (watermarkNode.hasWatermark()) {
                        watermarkNode.setSize(viewport.width(), viewport.height());
                        watermarkNode.create();
                    }
                    // Set last so that draw, holding the same lock, switches branches only after
                    // every node for that mode is ready.
                    currentMode = mode;
                }
            }
        }
    }

    public RenderPipeline(AssetManager asset) {
        programLoader = new ProgramCache(asset);

        sourceNode = new TransformNode();
        sourceNode.setSource(programLoader);

        firstPass = new BlurNode(1, 1);
        firstPass.setSource(programLoader);
        firstPass.addInput(sourceNode);

        secondPass = new BlurNode(-1, 1);
        secondPass.setSource(programLoader);
        secondPass.addInput(firstPass);

        overlayNode = new BeautifierNode(asset);
        overlayNode.setSource(programLoader);

        overlayNode.addInput(sourceNode);
        overlayNode.addInput(secondPass);

        watermarkNode = new WatermarkNode(asset);
        watermarkNode.setSource(programLoader);
    }



    /**
     * Lazily creates one session and returns the same instance on later calls.
     */
    public PipelineSession getSession() {
        if (null == session) {
            session = new PipelineSession();
        }
        return session;
    }

    /**
     * Before session create the value is only stored; afterwards message 1 carries it in arg1, so
     * applyMode runs on the Handler's thread.
     */
    public void setMode(int mode) {
        renderMode = mode;
        if (renderHandler != null) {
            renderHandler.obtainMessage(1, renderMode, 0).sendToTarget();
        }
    }

    public void setWatermark(String watermarkPath, int offsetX, int offsetY, int alignment){
        watermarkNode.configure(watermarkPath, offsetX, offsetY, alignment);
    }
}
