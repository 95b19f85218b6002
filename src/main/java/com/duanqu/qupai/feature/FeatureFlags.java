/*
 * Reads feature switches by returning each key's default value, cast to the requested type.
 */
package com.duanqu.qupai.feature;

/**
 * 设备特性表。No per-model quirks are known here, so every key reads its default value.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    public static boolean getBoolean(FeatureKey key) {
        // Asking for a key of the other type throws ClassCastException here.
        return (Boolean) key.defaultValue;
    }

    public static int getInt(FeatureKey key) {
        return (Integer) key.defaultValue;
    }
}
