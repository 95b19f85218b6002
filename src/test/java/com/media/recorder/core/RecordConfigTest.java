/*
 * Checks how RecordConfig.fromMap turns a parameter map, an input Size and a third argument (the
 * camera, going by the test names) into an output video size. The size comes from a preset or from
 * explicit output values, is rounded down to a multiple of sixteen, takes its height from the
 * input's aspect ratio and is swapped for a rotated display. The tests also check whether the
 * caller's Size is changed in place. The last tests cover the defaults for a null map and the
 * boxed type that reconnect-timeout must have.
 */
package com.media.recorder.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class RecordConfigTest {

    /**
     * Builds the Size through its setters, so the tests can read it back after fromMap and see
     * whether it was changed in place.
     */
    private static Size size(int width, int height) {
        Size size = new Size();
        size.setWidth(width);
        size.setHeight(height);
        return size;
    }

    /**
     * Both values go in as boxed Integers, which fromMap accepts for these keys. The last test
     * shows that a key whose value has the wrong boxed type ends in ClassCastException.
     */
    private static Map<String, Object> params(int resolution, int rotation) {
        Map<String, Object> params = new HashMap<>();
        params.put("output-resolution", resolution);
        params.put("display-rotation", rotation);
        return params;
    }

    @Test
    public void presetWidthAndDerivedHeightAreRoundedDownToSixteen() {
        Size input = size(1280, 720);
        RecordConfig config = RecordConfig.fromMap(params(5, 0), input, 0);

        // 1080 -> 1072; 1072 * 720 / 1280 = 603 -> 592
        assertEquals(1072, config.getVideoSize().getWidth());
        assertEquals(592, config.getVideoSize().getHeight());
        // Without rotation, fromMap leaves the caller's Size as it was.
        assertEquals(1280, input.getWidth());
    }

    @Test
    public void rotatedDisplaySwapsTheOutputAndCameraZeroGetsItsInputBack() {
        Size input = size(1280, 720);
        RecordConfig config = RecordConfig.fromMap(params(1, 90), input, 0);

        // 360 -> 352; 352 * 720 / 1280 = 198 -> 192, stored swapped
        assertEquals(192, config.getVideoSize().getWidth());
        assertEquals(352, config.getVideoSize().getHeight());
        // Camera 0 ends with its input back at 1280 x 720, while camera 1 in the next test is left
        // at 720 x 1280.
        assertEquals(1280, input.getWidth());
        assertEquals(720, input.getHeight());
    }

    @Test
    public void rotatedDisplayOnCameraOneKeepsTheInputSwapped() {
        Size input = size(1280, 720);
        RecordConfig config = RecordConfig.fromMap(params(1, 90), input, 1);

        // input read as 720 x 1280: 352 * 1280 / 720 = 625 -> 624, stored swapped
        assertEquals(624, config.getVideoSize().getWidth());
        assertEquals(352, config.getVideoSize().getHeight());
        assertEquals(720, input.getWidth());
        assertEquals(1280, input.getHeight());
    }

    @Test
    public void customOutputSizeWinsAndIsNotSwapped() {
        Map<String, Object> params = params(5, 90);
        params.put("output-width", 1000);
        params.put("output-height", 562);

        RecordConfig config = RecordConfig.fromMap(params, size(1280, 720), 0);

        // Explicit output-width and output-height take precedence over preset 5. Each is rounded
        // down on its own (1000 -> 992, 562 -> 560), and neither is swapped even though the
        // rotation is 90.
        assertEquals(992, config.getVideoSize().getWidth());
        assertEquals(560, config.getVideoSize().getHeight());
    }

    @Test
    public void unknownPresetFallsBackTo360() {
        // Preset 9 matches no known resolution, so the 360 preset applies and is rounded to 352,
        // as in the rotated tests.
        RecordConfig config = RecordConfig.fromMap(params(9, 0), size(640, 480), 0);

        // 352 * 480 / 640 = 264 -> 256
        assertEquals(352, config.getVideoSize().getWidth());
        assertEquals(256, config.getVideoSize().getHeight());
    }

    @Test
    public void withoutAMapTheDefaultsApplyAndNoWatermarkIsSet() {
        RecordConfig config = RecordConfig.fromMap(null, size(640, 480), 0);

        // A null map falls back to the same 360 preset as an unknown one, giving 352 x 256 from a
        // 640 x 480 input.
        assertEquals(352, config.getVideoSize().getWidth());
        assertEquals(256, config.getVideoSize().getHeight());
        assertEquals(20, config.getFrameRate());
        assertNull(config.getWatermark());
    }

    @Test(expected = ClassCastException.class)
    public void reconnectTimeoutMustBeALong() {
        Map<String, Object> params = params(1, 0);
        // The literal 5000 autoboxes to Integer. The key must hold a Long, such as 5000L, or
        // fromMap throws.
        params.put("reconnect-timeout", 5000);

        RecordConfig.fromMap(params, size(640, 480), 0);
    }
}
