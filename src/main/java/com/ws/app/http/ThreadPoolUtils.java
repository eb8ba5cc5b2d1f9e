package com.ws.app.http;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests on one shared pool and loads images through the image loader.
 */
public class ThreadPoolUtils {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ws-http");
            t.setDaemon(true);
            return t;
        }
    });
    private static final DisplayImageOptions IMG_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Posts keys/values (matched by position) as "k=v&..." through the runnable's map constructor,
     * which URL-encodes each value in the charset it picks for the url; a null value is sent as
     * empty. The callback runs on the handler's thread.
     */
    public static void getStrFromServer(String url, String[] keys, String[] values, Handler handler,
                                        GetHtmlRunnable.CallBack cb) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        POOL.execute(new GetHtmlRunnable(url, map, handler, cb));
    }

    /**
     * Shows the image at url in the view. A null or empty url leaves the view as it is but cancels
     * its pending load, so a recycled row does not get an older row's image.
     */
    public static void getImgFromServer(String url, ImageView iv) {
        if (TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().cancelDisplayTask(iv);
            return;
        }
        ImageLoader.getInstance().displayImage(url, iv, IMG_OPTIONS);
    }
}
