package com.ws.app.base.application;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Keeps the application context for static use and sets up the image loader with memory and disk
 * caches.
 */
public class BaseApplication extends Application {
    private static Context appContext;

    /**
     * Valid from the start of onCreate on.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        appContext = this;
        super.onCreate();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
    }
}
