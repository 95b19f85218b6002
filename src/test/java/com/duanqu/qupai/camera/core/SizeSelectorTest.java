/*
 * Checks how SizeSelector picks a preview size from a CameraConfig's list for a requested width,
 * height and rotation. The constructor flag turns matching the preferred size's aspect on or off;
 * the result is the smallest covering size, or null when none covers the request.
 */
package com.duanqu.qupai.camera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SizeSelectorTest {

    private static CameraConfig config(CameraSize preferred, CameraSize... sizes) {
        CameraConfig config = new CameraConfig();
        config.previewSizes = sizes;
        config.preferredPreviewSize = preferred;
        return config;
    }

    private static final CameraSize QVGA = new CameraSize(320, 240);
    private static final CameraSize VGA = new CameraSize(640, 480);
    private static final CameraSize HD = new CameraSize(1280, 720);
    private static final CameraSize FULL_HD = new CameraSize(1920, 1080);

    @Test
    public void smallestLargeEnoughSizeWins() {
        CameraSize size = new SizeSelector(true).selectSize(
                config(FULL_HD, QVGA, VGA, FULL_HD, HD), 1000, 500, 0);

        // HD (1280x720) and FULL_HD both cover 1000x500; HD wins as the smaller, even though it
        // comes last in the list.
        assertEquals(HD, size);
    }

    @Test
    public void aspectOfThePreferredSizeBeatsASmallerSize() {
        CameraSize size = new SizeSelector(true).selectSize(
                config(FULL_HD, QVGA, VGA, HD, FULL_HD), 600, 450, 0);

        // VGA would cover 600x450 with less area, but only HD shares FULL_HD's 16:9 aspect, so
        // with matching on, HD is chosen.
        assertEquals(HD, size);
    }

    @Test
    public void withoutAspectMatchingTheSmallestLargeEnoughSizeWins() {
        CameraSize size = new SizeSelector(false).selectSize(
                config(FULL_HD, QVGA, VGA, HD, FULL_HD), 600, 450, 0);

        assertEquals(VGA, size);
    }

    @Test
    public void largeEnoughSizeIsTakenWhenNoneHasTheAspect() {
        CameraSize size = new SizeSelector(true).selectSize(
                config(FULL_HD, QVGA, VGA), 600, 470, 0);

        // Neither QVGA nor VGA is 16:9, so the selector falls back to VGA, the only size covering
        // 600x470.
        assertEquals(VGA, size);
    }

    @Test
    public void portraitRequestIsMatchedAgainstLandscapeSizes() {
        CameraSize size = new SizeSelector(true).selectSize(
                config(FULL_HD, QVGA, VGA, HD, FULL_HD), 720, 1280, 90);

        // With rotation 90 the 720x1280 request is compared as 1280x720.
        assertEquals(HD, size);
    }

    @Test
    public void noSizeLargeEnoughGivesNull() {
        assertNull(new SizeSelector(true).selectSize(config(null, QVGA, VGA), 1280, 720, 0));
    }
}
