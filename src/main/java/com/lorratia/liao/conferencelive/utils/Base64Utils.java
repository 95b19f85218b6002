/*
 * Decodes Base64 text with Android's DEFAULT flags and builds a String from the bytes using the
 * platform default charset; null input returns null.
 */
package com.lorratia.liao.conferencelive.utils;

import android.util.Base64;

/**
 * Base64工具类
 */

public class Base64Utils {

    /**
     * base64解码
     * @param base64 要解码的字符串
     * @return 返回解码后的内容，传入null时返回null
     */
    public static String decode(String base64) {
        if (base64 == null) {
            return null;
        } else {
            byte[] decoded = Base64.decode(base64.getBytes(), Base64.DEFAULT);
            return new String(decoded);
        }
    }

}
