/*
 * Builds query fragments by plain string concatenation.
 */
package com.lorratia.liao.framelibrary.utils;

/**
 * Parts added to request URLs.
 */
public class UrlUtils {

    /**
     * The API version as a query parameter, to follow another parameter: "&v=" + version.
     */
    public static String versionParam(String version) {
        // "2" gives "&v=2". Nothing is encoded, and null gives "&v=null".
        return "&v=" + version;
    }
}
