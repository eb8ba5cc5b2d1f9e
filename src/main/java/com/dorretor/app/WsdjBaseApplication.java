/*
 * Starts location work when the process starts: onCreate registers the activity tracker, starts
 * GPSService directly unless its static isRuning flag is set, then calls startLocationServer to
 * schedule alarms that start GPSService again.
 */
package com.dorretor.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.ws.app.base.application.BaseApplication;
import com.dorretor.app.service.GPSService;
import com.dorretor.app.utils.ExitApplicationTest;

public class WsdjBaseApplication extends BaseApplication {
    private static final String TAG = "WsdjBaseApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts tracking the activities that ExitApplicationTest.exit() finishes.
        ExitApplicationTest.getInstance();
        //启动GPS服务
        if (!GPSService.isRuning) {
            Intent startIntent = new Intent(this, GPSService.class);
            startService(startIntent);
        }
        startLocationServer();
    }

    /**
     * 通过闹钟定时启动GPS服务
     */
    public void startLocationServer() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, GPSService.class);
        PendingIntent pendSender = PendingIntent.getService(this, 0, intent, 0);
        // The PendingIntent uses the same service, intent and request code 0 as any earlier call,
        // so cancel removes a previously set alarm before a new one is scheduled.
        am.cancel(pendSender);
        int interval = 40 * 1000;// 40秒
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later this is a one-time alarm delivered somewhere in the 40 000 ms
            // window starting now; older versions repeat every 40 s.
            am.setWindow(AlarmManager.RTC, System.currentTimeMillis(), interval, pendSender);
        } else {
            am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval, pendSender);
        }
    }


    @Override
    public void onTerminate() {
        Log.d(TAG, "onTerminate");
        super.onTerminate();
    }
}
