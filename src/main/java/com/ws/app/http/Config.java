/*
 * Central constants for the HTTP layer: two base endpoints, upload and avatar prefixes, and the
 * two charsets that GetHtmlRunnable.getCharset picks between by URL. Helpers read this app's own
 * package data (version code, a manifest meta-data value) and prefixes stored through
 * Global.getSpGlobalUtil().
 */
package com.ws.app.http;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ws.app.base.application.BaseApplication;
import com.ws.app.base.config.Global;

public class Config {
    public static boolean IS_TEST_MODE = true;
    public static String VERSION = "0.2.3";

    public static final String API_ROOT = "https://shop.vendor-one.example/apiv7.php/";
    public static  final String NEW_SEARCH_ROOT = "https://mini.vendor-two.example/api.php";

    public static String WEB_JS_MODULE = "credModule";

    public static String AVATAR_PRE = "https://mini.vendor-two.example/Uploads/avatar/";
    /**
     * Asks the PackageManager for this app's own package; the result stays 0 if the lookup throws
     * NameNotFoundException.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = BaseApplication.getAppContext().getPackageManager().
                    getPackageInfo(BaseApplication.getAppContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  versionCode;
    }
    /**
     * Reads the integer meta-data entry "tguserID" from the app's manifest and returns it as a
     * decimal string, so 42 becomes "42".
     */
    public static String getTGID() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = BaseApplication.getAppContext().getPackageManager()
                    .getApplicationInfo(BaseApplication.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo.metaData.getInt("tguserID") + "";
    }
    public static String DLPRE = "http://files.vendor-two.example/app/uploads/auth/fromphone/";
    public static String UPLOADPRE = "http://files.vendor-two.example/app/uploads/";
    public static String AVATARPRES = "avatarPre";
    /**
     * Each of these getters passes the constant itself as the key to getStringValue, so it returns
     * whatever was stored under that key rather than the constant.
     */
    public static String getDrivingLicensePre(){
        return  Global.getSpGlobalUtil().getStringValue(DLPRE);
    }
    public static String getUploadPre(){
        return  Global.getSpGlobalUtil().getStringValue(UPLOADPRE);
    }
    public static String getAvatarPre(){
        return  Global.getSpGlobalUtil().getStringValue(AVATARPRES);
    }


    public static String CREDIT_ENCODING = "UTF-8";
    public static String DDLE_ENCODING  = "GBK";

}
