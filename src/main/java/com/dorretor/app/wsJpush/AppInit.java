/*
 * Wraps an AMap location client for GPSService. The constructor ensures a persistent install id
 * and fetches the base config. getPosition rebuilds the client and starts continuous high-accuracy
 * positioning. Each successful fix passes through LocationUtils.CheckLocation; a fix that passes
 * is stored in prefs and uploaded, and the server's reply either shows or clears a notification.
 * Static listeners hear about the first fix, every fix and every error.
 */
package com.dorretor.app.wsJpush;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ws.app.base.config.Global;
import com.ws.app.http.Config;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.StringUtils;
import com.dorretor.app.R;
import com.dorretor.app.activity.MapViewActivity;
import com.dorretor.app.util.LocationUtils;
import com.dorretor.app.utils.Encryption;

import java.util.ArrayList;
import java.util.HashMap;

public class AppInit {

    /**
     * Used as both the notification id and the PendingIntent request code. A new message therefore
     * replaces the shown one, and "clear" removes it.
     */
    private static final int NOTIFICATION_FLAG = 1;
    /**
     * Only passed to the HTTP calls; it handles no messages itself.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Public because GPSService.onDestroy reaches into it directly.
     */
    public AMapLocationClient mLocationClient = null;
    private Context context;
    /**
     * Set to the fix time on each upload attempt.
     */
    private long s_time;
    private double s_lat;
    private double s_lon;
    private double lon_s;

    /**
     * Static, so it is shared by every AppInit. GPSService builds a new AppInit on each
     * startService, yet onInitLocation still fires only once per process.
     */
    private static boolean isLocationInit = false;
    /**
     * Static list shared across instances. Listeners are notified in the order they were added.
     */
    private static ArrayList<onLocationInitListener> locationListener = new ArrayList<>();

    public static boolean isInitLocaction() {
        return isLocationInit;
    }

    public static void addLocationInitListener(onLocationInitListener l) {
        // Skips a listener already present by equals, so repeated registration does not cause
        // double callbacks.
        if (!locationListener.contains(l)) {
            locationListener.add(l);
        }
    }

    public interface onLocationInitListener {
        void onInitLocation();

        void onReloadLocation();

        void onErrorLocation();
    }

    public AppInit(Context context) {
        this.context = context;
        // Must run before initConfigUrl, because the config request sends the stored install id as
        // only_id.
        initEncryption();
        initConfigUrl();
    }

    /**
     * Creates a new client on each call; getPosition stops and destroys the old one before calling
     * this.
     */
    public void init() {
        mLocationClient = new AMapLocationClient(context);
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//如果可以联网并且GPS打开的情况下启用GPS定位 并设置为优先
        mLocationOption.setGpsFirst(true);
        //可选，设置是否返回逆地址解析信息，默认是ture
        mLocationOption.setNeedAddress(true);
        //可选，设置是否单次定位。默认是false
        mLocationOption.setOnceLocation(false);
        //可选，设置是否等待设备wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        mLocationOption.setOnceLocationLatest(false);

        // A static setter, so the protocol applies to every client, not just this one.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

    }

    public void initEncryption() {
        // Generates the id only when none is stored. Once saved in prefs it stays the same across
        // restarts and new AppInit instances.
        if (StringUtils.isEmpty(Global.getSpGlobalUtil().getEncryption())) {
            Global.getSpGlobalUtil().setEncryption(Encryption.encryption());
        }
    }

    public void getPosition() {
        if (mLocationClient != null) {
            // Stops and destroys the old client so repeated calls do not leave several clients
            // reporting or bound.
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        init();
        // The options must be set before startLocation, or the new client starts with its
        // defaults.
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**
     * When true, the fix time is replaced with the current time and both coordinates are shifted
     * by 0.0001 per second since this object was created. For example, 50 s in adds 0.005 to each.
     */
    private boolean is_moni_location = false;
    private long moni_start_time = System.currentTimeMillis();
    private String u_token;
    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Fixes that are null are dropped without notifying anyone.
            if (aMapLocation != null) {//可在其中解析amapLocation获取相应内容。
                Logger.e("aMapLocation.getErrorCode()", aMapLocation.getErrorCode() + "");
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    //定位成功回调信息，设置相关消息
                    s_lat = aMapLocation.getLatitude();//获取纬度
                    s_lon = aMapLocation.getLongitude();
                    // The fix time in milliseconds. CheckLocation compares it with the stored time
                    // in seconds.
                    long time = aMapLocation.getTime();
                    if (is_moni_location) {
                        long miao = (System.currentTimeMillis() - moni_start_time) / 1000;
                        time = System.currentTimeMillis();
                        Logger.e("LocationUtils", "time" + time);
                        s_lat += 0.0001 * miao;
                        s_lon += 0.0001 * miao;
                        Logger.e("zzzzzzzzzzz", s_lat + "");
                    }
                    // CheckLocation takes longitude first, then latitude.
                    if (LocationUtils.CheckLocation(s_lon, s_lat, time)) {
                        String Address = aMapLocation.getAddress();
                        String PoiName = aMapLocation.getPoiName();
                        String City = aMapLocation.getCity();
                        Global.getSpGlobalUtil().setAddress(Address);
                        Global.getSpGlobalUtil().setPoiName(PoiName);
                        Global.getSpGlobalUtil().setCity(City);
                        // The fix becomes the new reference for the next CheckLocation even when
                        // upload sends nothing because no user token is set.
                        Global.getSpGlobalUtil().setLon(s_lon + "");
                        Global.getSpGlobalUtil().setLat(s_lat + "");
                        Global.getSpGlobalUtil().setLocationTime(time);
                        upload(s_lon + "", s_lat + "", time, Address, PoiName, City);
                    }
                    // onInitLocation fires once per process, before onReloadLocation for the same
                    // fix. onReloadLocation fires on every successful fix, whether or not it
                    // passed the check.
                    if (!isLocationInit) {
                        isLocationInit = true;
                        for (int i = 0; i < locationListener.size(); i++) {
                            locationListener.get(i).onInitLocation();
                        }
                    }
                    for (int i = 0; i < locationListener.size(); i++) {
                        locationListener.get(i).onReloadLocation();
                    }
                } else {
                    // On a location error, the client that delivered this callback is destroyed
                    // and replaced with a freshly started one before listeners hear of the error.
                    getPosition();
                    for (int i = 0; i < locationListener.size(); i++) {
                        locationListener.get(i).onErrorLocation();
                    }
                }
            }
        }
    };

    private HashMap<String, String> mHashMap;

    /**
     * Sends nothing while Global.getUtoken() is empty. The u_token field sent carries
     * getSpUserUtil().getCredAc(), and only_id carries the stored install id.
     */
    private void upload(final String s_lon, final String s_lat, final long time, final String address, final String poiName, final String city) {
        if (!Global.getUtoken().equals("")) {
            s_time = time;

            String[] keys = new String[]{"mod", "action", "u_token", "lon", "lat", "time", "address", "poiName", "city", "only_id"};
            String[] vals = new String[]{"dj_mylocation", "index", Global.getSpUserUtil().getCredAc(), s_lon, s_lat, time + "", address, poiName, city, Global.getSpGlobalUtil().getEncryption()};
            ThreadPoolUtils.getStrFromServer("https://api.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
                @Override
                public void loadSuccess(Httpbackdata data) {
                    String msg = data.getDataMapValueByKey("msg");
                    if (!StringUtils.isEmpty(msg)) {
                        // A reply of "clear" removes the notification; any other non-empty msg is
                        // shown; an empty msg changes nothing.
                        if (msg.equals("clear")) {
                            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            manager.cancel(NOTIFICATION_FLAG);
                        } else {
                            showNotification(msg);
                        }
                    }
                }

                @Override
                public void loadError(String error) {
                    // The context here is the application context GPSService passes in.
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showNotification(String msg) {
        Intent i = new Intent();
        i.setClass(context, MapViewActivity.class);
        // Tapping opens MapViewActivity in a new task and clears activities above it.
        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with the same request code.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_FLAG, i, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder ncb = new NotificationCompat.Builder(context);
        ncb.setTicker("星途出行");
        ncb.setAutoCancel(true);
        ncb.setContentIntent(contentIntent);
        ncb.setContentTitle("星途出行");
        ncb.setContentText(msg);
        ncb.setSmallIcon(R.mipmap.wsdj);
        ncb.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.wsdj));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_FLAG, ncb.build());
    }
    /**
     * 获取基础配置
     */
    public void initConfigUrl() {

        // Sends the install id and the app version.
        String[] keys = new String[]{"mod", "action", "only_id", "app_v"};
        String[] vals = new String[]{"WsdjConfig", "config", Global.getSpGlobalUtil().getEncryption(), Global.getVersion()};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
                // Stores three upload and image prefixes and d_did under prefs keys. A failed
                // request leaves the earlier values unchanged.
                Global.getSpGlobalUtil().setStringValue(Config.DLPRE, data.getDataMapValueByKey("drivingLicensePre"));
                Global.getSpGlobalUtil().setStringValue(Config.UPLOADPRE, data.getDataMapValueByKey("uploadsPre"));
                Global.getSpGlobalUtil().setStringValue(Config.AVATARPRES, data.getDataMapValueByKey(Config.AVATARPRES));
                Global.getSpGlobalUtil().setD_id(data.getDataMapValueByKey("d_did"));
            }

            @Override
            public void loadError(String error) {
            }
        });

    }
}
