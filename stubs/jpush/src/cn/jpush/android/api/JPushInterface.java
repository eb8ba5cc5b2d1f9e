// Stand-in for cn.jpush.android.api.JPushInterface of the JPush push SDK (not served here). There is no push
// service: it keeps whether push is stopped and the tags it was given (getTags), and answers every setTags with
// code 0 on the main thread. A run plays an opened notification by broadcasting ACTION_NOTIFICATION_OPENED with
// the message's JSON under EXTRA_EXTRA.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean stopped;
    private static Set<String> tags = new LinkedHashSet<String>();

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Starts nothing here, whereas the SDK's init starts its push service.
     */
    public static void init(Context context) {
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    /**
     * Always false here, since nothing sets stopped and there is no stopPush.
     */
    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    /** Replaces the tags; the callback gets code 0 and the new tags on the main thread. */
    public static void setTags(Context context, Set<String> newTags, final TagAliasCallback callback) {
        final Set<String> given = new LinkedHashSet<String>(newTags);
        tags = given;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, null, given);
            }
        });
    }

    /** The tags last set. */
    public static Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }
}
