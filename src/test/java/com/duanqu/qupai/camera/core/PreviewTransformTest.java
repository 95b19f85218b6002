/*
 * Checks how PreviewTransform maps rectangles between display and sensor coordinates for a
 * 1280x720 preview, by camera facing, data mirroring and a quarter-turn rotation. Each test builds
 * its transform through one helper, then reads the oriented size or maps a rectangle in place and
 * compares its edges within 0.01.
 */
package com.duanqu.qupai.camera.core;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewTransformTest {

    private static PreviewTransform transform(int facing, boolean mirrored, int rotation) {
        CameraConfig config = new CameraConfig();
        config.facing = facing;
        config.previewDataMirrored = mirrored;
        PreviewTransform transform = new PreviewTransform();
        transform.setConfig(config);
        transform.setRotation(rotation);
        transform.setPreviewSize(1280, 720);
        // update runs after all three setters, so every test reads a transform built from the full
        // set of inputs.
        transform.update();
        return transform;
    }

    private static void assertRect(float left, float top, float right, float bottom, RectF rect) {
        assertEquals(left, rect.left, 0.01f);
        assertEquals(top, rect.top, 0.01f);
        assertEquals(right, rect.right, 0.01f);
        assertEquals(bottom, rect.bottom, 0.01f);
    }

    @Test
    public void quarterTurnSwapsTheOrientedSize() {
        PreviewTransform transform = transform(Camera.CameraInfo.CAMERA_FACING_BACK, false, 90);

        assertEquals(720, transform.getOrientedWidth());
        assertEquals(1280, transform.getOrientedHeight());
    }

    @Test
    public void displayTopLeftIsTheBackSensorsBottomLeftAtNinety() {
        PreviewTransform transform = transform(Camera.CameraInfo.CAMERA_FACING_BACK, false, 90);
        RectF rect = new RectF(0, 0, 100, 100);

        transform.mapRect(rect);

        // The 100x100 square at the display's top-left lands at x 0..100 and y 720-100=620..720,
        // the sensor's bottom-left corner.
        assertRect(0, 620, 100, 720, rect);
    }

    @Test
    public void unmirroredFrontDataIsFlippedBack() {
        PreviewTransform transform = transform(Camera.CameraInfo.CAMERA_FACING_FRONT, false, 90);
        RectF rect = new RectF(0, 0, 100, 100);

        transform.mapRect(rect);
        // Without mirrored data the front camera also flips x: 0..100 becomes 1280-100=1180..1280.
        assertRect(1180, 620, 1280, 720, rect);

        rect.set(0, 0, 100, 100);
        transform.mapRectMirrored(rect);
        // mapRectMirrored undoes that flip and gives the same rectangle as the back camera at 90.
        assertRect(0, 620, 100, 720, rect);
    }

    @Test
    public void mirroredFrontDataIsNotFlipped() {
        PreviewTransform transform = transform(Camera.CameraInfo.CAMERA_FACING_FRONT, true, 0);
        RectF rect = new RectF(10, 20, 110, 120);

        transform.mapRectMirrored(rect);

        // With the data already mirrored and no rotation, the rectangle comes back unchanged.
        assertRect(10, 20, 110, 120, rect);
    }

    @Test(expected = IllegalArgumentException.class)
    public void onlyQuarterTurnsAreAccepted() {
        new PreviewTransform().setRotation(45);
    }

    @Test(expected = IllegalArgumentException.class)
    public void oddPreviewSizesAreRejected() {
        new PreviewTransform().setPreviewSize(641, 480);
    }
}
