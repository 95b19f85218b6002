/*
 * Enum of device quirk switches, each carrying a boxed Boolean or Integer default that
 * FeatureFlags returns.
 */
package com.duanqu.qupai.feature;

/**
 * 设备特性开关的键，each with the value a device without a known quirk has.
 */
public enum FeatureKey {

    /**
     * The front camera delivers its preview data already mirrored.
     */
    FRONT_CAMERA_PREVIEW_DATA_MIRRORED(false),

    /**
     * Extra rotation, in degrees, of the front camera's picture data.
     */
    FRONT_CAMERA_PICTURE_DATA_ROTATION(0),

    /**
     * Keep the preview surface attached when the preview stops.
     */
    CAMERA_KEEP_PREVIEW_SURFACE(false);

    /**
     * Package-private, so code outside this package reads the values through FeatureFlags.
     */
    final Object defaultValue;

    FeatureKey(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
