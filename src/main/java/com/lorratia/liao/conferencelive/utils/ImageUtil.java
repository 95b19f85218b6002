/*
 * A blocking download of a bitmap over HttpURLConnection, with time limits, that returns null when
 * anything fails instead of throwing. The stream is closed and the connection is disconnected on
 * every path, including failures.
 */
package com.lorratia.liao.conferencelive.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.NetworkOnMainThreadException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images over the network. Blocking: call it off the UI thread where that matters.
 */
public class ImageUtil {

    /**
     * The image at url, or null when it cannot be fetched or decoded.
     */
    public static Bitmap getBitmapFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both the connect and the read phases give up after 5 seconds each.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, and that null is passed on
                // to the caller.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | NetworkOnMainThreadException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
