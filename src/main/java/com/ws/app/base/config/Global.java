package com.ws.app.base.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ws.app.base.application.BaseApplication;
import com.ws.app.http.Config;
import com.ws.app.http.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide state: the global preferences, the preferences of the current login user (whose id the
 * global preferences keep) and the in-app link handler. Every accessor works on first use from any
 * thread; the stores are rebuilt when the application context changes.
 */
public class Global {
    private static final String SP_GLOBAL = "ws_global";
    private static final String SP_USER = "ws_user_";
    private static Context spContext;
    private static SharePreferenceGlobalUtil spGlobalUtil;
    private static SharePreferenceUserUtil spUserUtil;
    private static String spUserId;

    public static synchronized SharePreferenceGlobalUtil getSpGlobalUtil() {
        Context context = BaseApplication.getAppContext();
        if (spGlobalUtil == null || spContext != context) {
            spGlobalUtil = new SharePreferenceGlobalUtil(context, SP_GLOBAL);
            spUserUtil = null;
            spContext = context;
        }
        return spGlobalUtil;
    }

    /**
     * The store of the user whose id the global preferences keep; "" (nobody) has its own store.
     */
    public static synchronized SharePreferenceUserUtil getSpUserUtil() {
        String userId = getSpGlobalUtil().getCurrentUserId();
        if (spUserUtil == null || !userId.equals(spUserId)) {
            spUserUtil = new SharePreferenceUserUtil(spContext, SP_USER + userId);
            spUserId = userId;
        }
        return spUserUtil;
    }

    public static void changeLoginUser(String userId) {
        getSpGlobalUtil().setCurrentUserId(userId == null ? "" : userId);
    }

    public static void setNologinUser() {
        getSpGlobalUtil().setCurrentUserId("");
    }

    /**
     * The current user's token, "" when nobody is logged in.
     */
    public static String getUtoken() {
        if (getSpGlobalUtil().getCurrentUserId().equals("")) {
            return "";
        }
        return getSpUserUtil().getCredAc();
    }

    public static String getVersion() {
        return Config.VERSION;
    }

    public static String getVersionName() {
        Context context = BaseApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens a link: http(s) in the browser; "Name?k=v&..." with "_fname" runs that LocalFunction
     * action; otherwise starts activity Name (simple names are in com.dorretor.app.activity) with
     * each parameter as a String extra. Null or empty does nothing.
     */
    public static void parseUrlShow(String url, Activity a) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return;
        }
        int q = url.indexOf('?');
        String name = q < 0 ? url : url.substring(0, q);
        HashMap<String, String> params = q < 0 ? null : getSpGlobalUtil().getKeyValueByGetParms(url.substring(q + 1));
        if (params == null) {
            params = new HashMap<>();
        }
        if (params.containsKey("_fname")) {
            new LocalFunction(a).changeTo(params);
            return;
        }
        Intent intent;
        try {
            intent = new Intent(a, Class.forName(name.contains(".") ? name : "com.dorretor.app.activity." + name));
        } catch (ClassNotFoundException e) {
            Logger.e("Global", "no screen for " + url);
            return;
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        a.startActivity(intent);
    }
}
