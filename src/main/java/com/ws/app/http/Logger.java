package com.ws.app.http;

import android.util.Log;

/**
 * android.util.Log that accepts a null message (logged as "null").
 */
public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
