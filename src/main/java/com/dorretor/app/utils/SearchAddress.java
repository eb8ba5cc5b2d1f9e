/*
 * Passes a one-shot callback to InputtipsActivity through a static field. search stores the
 * callback and opens the activity; setTip or error delivers the result once, then clears it.
 */
package com.dorretor.app.utils;

import android.app.Activity;
import android.content.Intent;

import com.amap.api.services.help.Tip;
import com.dorretor.app.activity.InputtipsActivity;

public class SearchAddress {
    /**
     * Only one search can be pending. A second search replaces the first callback, which then
     * never fires.
     */
    public static ISearchCallBack callBack = null;

    public static void search(Activity ac, ISearchCallBack c) {
        callBack = c;
        ac.startActivity(new Intent(ac, InputtipsActivity.class));
    }

    public static void setTip(Tip t) {
        if (callBack != null) {
            callBack.onSuccess(t);
            callBack = null;
        }
    }

    public static void error(int error) {
        if (callBack != null) {
            callBack.onError(error);
            callBack = null;
        }
    }

    public interface ISearchCallBack {
        void onSuccess(Tip t);

        void onError(int error);
    }
}
