/*
 * Android service that keeps push and location tracking running, whether it is started or bound.
 * onCreate calls the no-argument startService. That method clears the stored last fix, initialises
 * JPush and a fresh AppInit, and arms two self-reposting runnables on mHandler. One runs every 30
 * minutes and refreshes the upload thresholds from the server. The other runs every 20 seconds,
 * resumes push if it was stopped and restarts positioning. onStartCommand repeats that
 * resume-and-locate step. onDestroy cancels both runnables, destroys the location client and
 * starts the service again through Context.startService.
 */
package com.dorretor.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.ws.app.base.config.Global;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.dorretor.app.wsJpush.AppInit;

public class GPSService extends Service {

    public static final String TAG = "GPSService";

    /**
     * Returned from onBind, so a bound client can call getService and reach this instance
     * directly.
     */
    private final IBinder mBinder = new GPSServiceBinder();
    private RemoteViews mRemoteViews;
    private Notification mMyNotify;
    private NotificationManager mManager;

    private static final int NOTIFICATION_FLAG = 1;
    /**
     * Public static flag that onCreate sets to true; this class never reads it.
     */
    public static boolean isRuning = false;
    /**
     * Has no message handling of its own. It only serves as the timer queue for both runnables and
     * as the handler passed to the HTTP request. The no-argument constructor binds it to the
     * Looper of the thread that creates the service.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Created once by startService, then reposts itself after each run, so a single post keeps a
     * 30-minute chain going.
     */
    private Runnable runnable;
    /**
     * Same self-reposting pattern as runnable, on a 20-second period.
     */
    private Runnable runnable_tip;
    private AppInit appInit;

    public class GPSServiceBinder extends Binder {
        public GPSService getService() {
            return GPSService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs the full setup before the flag is raised: it resets the stored fix, initialises
        // push and location, and arms both timers.
        startService();
        Logger.e(TAG, TAG + " >> onCreate.");
        isRuning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.e(TAG, TAG + " >> onStartCommand.");
        // Push can be stopped elsewhere in the app, so every start command turns it back on.
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }
        // appInit is only null if startService has not yet run, so this guarantees getPosition has
        // an object to call.
        if (appInit == null) {
            startService();
        }
        // getPosition tears down any running client and starts a new continuous one. Calling it on
        // every start command therefore restarts positioning rather than adding a second client.
        appInit.getPosition();

        if (appInit == null) {
            startService();
        }
        appInit.getPosition();
        // Returns the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.e(TAG, TAG + " >> onDestroy.");
        // The repeating runnables and the location client end with this instance; the restarted
        // service sets up its own.
        mHandler.removeCallbacks(runnable);
        mHandler.removeCallbacks(runnable_tip);
        appInit.mLocationClient.onDestroy();
        // Restart the service so location tracking keeps running
        Intent localIntent = new Intent();
        localIntent.setClass(this, GPSService.class);
        startService(localIntent);
    }

    /**
     * A separate no-argument overload, unrelated to Context.startService(Intent), which onDestroy
     * uses. Each call posts both runnables once more, so every extra call adds another repeating
     * chain of each.
     */
    public void startService() {
        // With the stored lat and lon emptied, LocationUtils.CheckLocation skips all its filters,
        // so the first fix after a (re)start always passes the check.
        Global.getSpGlobalUtil().setLocationTime(0);
        Global.getSpGlobalUtil().setLon("");
        Global.getSpGlobalUtil().setLat("");

        //====================定位＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
        JPushInterface.setDebugMode(false);
        JPushInterface.init(getApplicationContext());
        // The AppInit constructor also makes sure an install id is stored and requests the base
        // config. init only builds the client; positioning starts at the first getPosition.
        appInit = new AppInit(getApplicationContext());
        appInit.init();
        if (runnable == null) {
            runnable = new Runnable() {
                public void run() {
                    getCheckInfo();

                    mHandler.postDelayed(runnable, 30 * 60 * 1000);
                }
            };
        }
        mHandler.postDelayed(runnable, 30 * 60 * 1000); //每30分钟执行一次runnable.

        if (runnable_tip == null) {
            runnable_tip = new Runnable() {
                public void run() {
                    if (JPushInterface.isPushStopped(getApplicationContext())) {
                        JPushInterface.resumePush(getApplicationContext());
                    }
                    if (appInit == null) {
                        startService();
                    }
                    appInit.getPosition();

                    mHandler.postDelayed(runnable_tip, 20000);
                }
            };
        }
        // If the service is only bound and never sent a start command, this timer is what first
        // starts positioning, 20 seconds after creation.
        mHandler.postDelayed(runnable_tip, 20000); //每20s执行一次runnable.
        getCheckInfo();
    }


    /**
     * Asks the server for the upload thresholds. On success it stores min_juli, mintime and
     * max_sudu_by_miao, which CheckLocation later parses as numbers. On error the previously
     * stored values stay in place.
     */
    private void getCheckInfo() {
        Logger.e(TAG, "getCheckInfo");
        String[] keys = new String[]{"mod", "action"};
        String[] vals = new String[]{"dj_mylocation", "info"};

        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", keys, vals, mHandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata backdata) {
                super.loadSuccess(backdata);
                Global.getSpGlobalUtil().setMin_juli(backdata.getDataMapValueByKey("min_juli"));
                Global.getSpGlobalUtil().setMin_time(backdata.getDataMapValueByKey("mintime"));
                Global.getSpGlobalUtil().setMax_sudu(backdata.getDataMapValueByKey("max_sudu_by_miao"));
            }

            @Override
            public void loadError(String error) {
                super.loadError(error);

            }
        });
    }
}
