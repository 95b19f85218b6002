/*
 * Contract for a drawable with setters for texture, mirroring, region and transform, the calls
 * create, draw and destroy, and a Callback for start and stop.
 */
package com.duanqu.qupai.render;

import android.graphics.Rect;

import com.duanqu.qupai.gles.Texture;

public interface Renderable {

    public interface Callback {
        public void onStart();

        public void onStop();
    }

    void setCallback(Callback cb);

    void setTexture(Texture texture);

    void setMirrored(boolean mirrored);

    void setRegion(int width, int height, Rect region);

    void setTransform(float[] mat);

    void create();

    void draw();

    void destroy();
}
