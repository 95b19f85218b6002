/*
 * Collects image-loading helpers around the shared ImageLoader singleton. One is a default option
 * set that caches in memory and on disk and uses one placeholder drawable while loading, on
 * failure and for an empty uri. The other is a display call that ignores null paths or views.
 */
package com.lorratia.liao.conferencelive.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorratia.liao.conferencelive.R;

public class ImageLoaderHelper {


    /**
     * 获取图片加载器
     */
    public static ImageLoader  getImageLoader(Context context) {
        return ImageLoader.getInstance();
    }

    /**
     * 默认显示参数
     */
    public static DisplayImageOptions defaultDisplayOptions() {
        // RGB_565 decodes at two bytes per pixel with no alpha, which is half the memory of
        // ARGB_8888. The 1 ms delay is applied before each load starts.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.live_default_bg)
                .showImageOnFail(R.drawable.live_default_bg)
                .showImageOnLoading(R.drawable.live_default_bg)
                .delayBeforeLoading(1)
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .build();
    }

    /**
     * 加载图片
     */
    public static void loadImage(Context context, ImageView imageView, String imagePath, DisplayImageOptions options,
                         com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        // A null path or view returns at once, so the loader is not called and the listener hears
        // nothing.
        if (imagePath == null || imageView == null)
            return;
        getImageLoader(context).displayImage(imagePath, imageView, options,listener);
    }
}
