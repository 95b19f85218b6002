/*
 * Application subclass that initialises xUtils and the image loader once per process, before any
 * activity is created.
 */
package com.lorratia.liao.conferencelive;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

/**
 * Starts the libraries that need the application before any screen uses them: xUtils (x.http(),
 * x.image() and x.app() read the application it is given) and Universal-Image-Loader.
 */
public class ConferenceApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        // createDefault uses the library's default settings for this context.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
