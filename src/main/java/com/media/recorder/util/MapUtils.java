/*
 * Returns the key's value, even a stored null, or the default if the map is null or lacks the key.
 */
package com.media.recorder.util;

import java.util.Map;

public class MapUtils {

    /**
     * 从map中获取对应的值，如果key不存在，返回默认值
     */
    public static <T, K> T getOrDefault(Map<K, T> map, K key, T defaultValue) {
        return (map == null || !map.containsKey(key)) ? defaultValue : map.get(key);
    }

}
