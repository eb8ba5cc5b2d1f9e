/*
 * Reacts only to JPush's notification-opened broadcast, starting MapViewActivity with the
 * notification's extra string, null when absent, under "bxj".
 */
package com.dorretor.app.wsJpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.dorretor.app.activity.MapViewActivity;

/**
 * Hands an opened push notification's extra JSON to the home screen as "bxj".
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent i = new Intent(context, MapViewActivity.class);
            i.putExtra("bxj", intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            // A receiver's context is not an activity, so starting one from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
