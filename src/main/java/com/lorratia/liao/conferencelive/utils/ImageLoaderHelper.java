package com.lorratia.liao.conferencelive.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.lorratia.liao.conferencelive.R;

public class ImageLoaderHelper {


    /**
     * 获取图片加载器
     */
    public static d_2  getImageLoader(Context context) {
        // The context argument is not used.
        return d_2.CH();
    }

    /**
     * 默认显示参数
     */
    public static c_2 defaultDisplayOptions() {
        // The same default drawable is passed to all three drawable setters. Images decode as
        // RGB_565, which uses 2 bytes per pixel and has no alpha.
        c_2 options = new c_2.a_2()
                .aK(true)
                .aM(true)
                .fU(R.drawable.live_default_bg)
                .fV(R.drawable.live_default_bg)
                .fT(R.drawable.live_default_bg)
                .aA(1)
                .d(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .CG();
        return options;
    }

    /**
     * 加载图片
     */
    public static void loadImage(Context context, ImageView imageView, String imagePath, c_2 options,
                         com.c.a.b.f.a_2 listener) {
        // A null path or view returns without calling the listener.
        if (imagePath == null || imageView == null)
            return;
        getImageLoader(context).a(imagePath, imageView, options,listener);
    }
}
