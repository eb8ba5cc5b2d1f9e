/*
 * Drives the driver's home screen, MapViewActivity, together with the State accounts and orders it
 * reads. homeScreen logs a fresh driver in, starts GPS with a first fix and waits until the first
 * index shows the driver resting. The tests then change State, advance the main looper by minutes
 * so that the periodic index refresh picks the change up, and check tags, toasts, dialogs and
 * started screens. State persists for the whole run, so each test uses its own fixed phone number.
 * Started intents are read from the application's queue, and reading removes them.
 */
package com.dorretor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorretor.app.activity.HelepCenterActivity;
import com.dorretor.app.activity.MapViewActivity;
import com.dorretor.app.activity.OrdersActivity;
import com.dorretor.app.activity.SetUpActivity;
import com.dorretor.app.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;

import cn.jpush.android.api.JPushInterface;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: index, duty, 报单, push and the location-failure dialog. */
public class HomeTest extends AppTestBase {

    /** Logs a new driver in, starts GPS with a first fix and opens the home screen. */
    private static MapViewActivity home(String phone) throws Exception {
        return homeScreen(phone).get();
    }

    /**
     * The phone must be new to State. Waiting for 休息中 marks that the first index has loaded with
     * the driver off duty.
     */
    private static ActivityController<MapViewActivity> homeScreen(String phone) throws Exception {
        login(State.newAccount(phone, "123456").phone, "123456");
        LocationTest.startGps(true);
        LocationTest.fix(30.0, 120.0, 0);
        ActivityController<MapViewActivity> c = Robolectric.buildActivity(MapViewActivity.class).setup();
        waitUntil(() -> "休息中".equals(tag(c.get(), "work_status")));
        return c;
    }

    static TextView view(Activity a, String tag) {
        return (TextView) a.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** The next started activity of class c (others started meanwhile are skipped), or null. */
    static Intent started(Class<?> c) {
        // Reads from the application's queue, which collects the starts of every activity. Intents
        // of other classes are removed while searching, so a later call cannot find them.
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return i;
        }
        return null;
    }

    private static void back(Activity a) {
        // Only the key-down event is sent, and the home screen reacts to it.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void homeShowsTheIndexAndAdRefreshesAndTheDutyButtonAndBackWork() throws Exception {
        MapViewActivity m = home("13911120001");
        State.Account a = State.byPhone("13911120001");
        // The ad is the last child of the root. Tapping it must open the help centre and detach
        // the ad.
        FrameLayout root = m.getWsWiewDelegate().getRoot();
        View ad = root.getChildAt(root.getChildCount() - 1);
        assertTrue(ad instanceof ImageView);
        ad.performClick();
        assertTrue(started(HelepCenterActivity.class) != null && ad.getParent() == null);
        // Back while off duty only asks the user to press again.
        back(m);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());

        a.onDuty = true;                                        // elsewhere; shown at the next refresh
        // Sixty seconds of looper time trigger the next index refresh, which shows the duty flag
        // set directly in State.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        waitUntil(() -> "听单中".equals(tag(m, "work_status")) && "收工".equals(tag(m, "work_btn")));
        // Each tap on the duty button flips the server's flag. Its toast, the status text and the
        // flag in State are checked together.
        view(m, "work_btn").performClick();
        waitForToast("收工成功，已停止听单");
        waitUntil(() -> "休息中".equals(tag(m, "work_status")) && !a.onDuty);
        view(m, "work_btn").performClick();
        waitForToast("出车成功，开始听单");
        waitUntil(() -> "听单中".equals(tag(m, "work_status")) && a.onDuty);

        // Back while on duty opens a warning dialog instead, and its tv_pingjia button finishes
        // the home screen.
        back(m);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您正在听单中，退出后将接不到新订单", ((TextView) d.findViewById(R.id.tv_fee)).getText().toString());
        d.findViewById(R.id.tv_pingjia).performClick();
        assertTrue(m.isFinishing());
    }

    @Test
    public void theHomeRefreshesOnceAMinuteAfterADutyChangeAndStopsWhenClosed() throws Exception {
        ActivityController<MapViewActivity> c = homeScreen("13911120007");
        MapViewActivity m = c.get();
        State.Account a = State.byPhone("13911120007");
        view(m, "work_btn").performClick();
        waitUntil(() -> "听单中".equals(tag(m, "work_status")));
        a.onDuty = false;                                       // elsewhere; shown at the next refresh
        // Counts every ProgressDialog shown so far. The count rises by one with each index
        // request.
        IntSupplier loads = () -> (int) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
        int before = loads.getAsInt();                          // each index request shows the loading dialog
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // One minute after the duty change exactly one refresh has run. After destroy, another
        // minute adds none, so the timer stops with the screen.
        assertEquals(before + 1, loads.getAsInt());
        waitUntil(() -> "休息中".equals(tag(m, "work_status")));
        c.destroy();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(before + 1, loads.getAsInt());
    }

    @Test
    public void baodanCreatesAnOrderThatStartActivityAndTheHomeOpen() throws Exception {
        MapViewActivity m = home("13911120003");
        // The 报单 dialog refuses an empty phone before any request. With a phone it creates an
        // order in State and starts StartActivity with that order's id.
        view(m, "baodan_btn").performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.findViewById(R.id.tv_next).performClick();
        assertEquals("您输入的手机号为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.editText)).setText("13912345678");
        d.findViewById(R.id.tv_next).performClick();
        Intent[] start = new Intent[1];
        waitUntil(() -> (start[0] = started(StartActivity.class)) != null);
        State.Order o = State.orders.get(start[0].getStringExtra("order_id"));
        // Driver id and customer phone are compared as one string, for example "42 13912345678".
        assertEquals(State.byPhone("13911120003").id + " 13912345678", o.driverId + " " + o.customerPhone);
        StartActivity s = Robolectric.buildActivity(StartActivity.class, start[0]).setup().get();
        waitUntil(() -> "13912345678".equals(tag(s, "phone")));

        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);      // the next index: working, order_url
        waitUntil(() -> (start[0] = started(StartActivity.class)) != null);
        // The refresh reopens StartActivity, and the reopened screen must carry the same order id.
        assertEquals(o.id, start[0].getStringExtra("order_id"));
    }

    @Test
    public void pushTagsFollowTheLoginAndAnOpenedNotificationReachesTheHome() {
        Application app = RuntimeEnvironment.getApplication();
        // Every media source reports a 3000 ms duration so that playback can start. The create
        // listener keeps the player the home screen makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer[] sound = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = player);
        // A home screen opened without a session must clear tags left from earlier.
        JPushInterface.setTags(app, Collections.singleton("old"), (code, alias, tags) -> { });
        Robolectric.buildActivity(MapViewActivity.class).setup();
        assertTrue(JPushInterface.getTags().isEmpty());

        State.Account a = State.newAccount("13911120004", "123456");
        login(a.phone, a.password);
        ActivityController<MapViewActivity> c = Robolectric.buildActivity(MapViewActivity.class).setup();
        // Set once the player exists, which happens during setup. From here on, calls made in a
        // wrong state behave as they would on a device.
        shadowOf(sound[0]).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);   // as on a device
        waitUntil(() -> JPushInterface.getTags().equals(new HashSet<>(Arrays.asList("driver_" + a.id, "drivers"))));
        // The opened-notification broadcast carries the target screen link in p_url. The receiver
        // brings the home screen up with FLAG_ACTIVITY_NEW_TASK, the flag Android requires for
        // starts from a non-activity context.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"p_url\":\"OrdersActivity?order_id=7\"}"));
        ShadowLooper.idleMainLooper();
        Intent toHome = started(MapViewActivity.class);
        assertTrue((toHome.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Delivering that intent to the running home screen opens the linked orders screen with
        // order_id 7 and starts the sound.
        c.newIntent(toHome);
        assertEquals("7", started(OrdersActivity.class).getStringExtra("order_id"));
        assertTrue(sound[0].isPlaying());
        c.newIntent(toHome);                                    // a second push while it sounds stops it
        assertFalse(sound[0].isPlaying());
        c.newIntent(toHome);                                    // and the next one sounds again
        assertTrue(sound[0].isPlaying());
    }

    @Test
    public void theNextDriverToLogInOnTheSameHomeGetsPushTags() {
        State.Account a = State.newAccount("13911120005", "123456");
        State.Account b = State.newAccount("13911120006", "123456");
        login(a.phone, a.password);
        ActivityController<MapViewActivity> c = Robolectric.buildActivity(MapViewActivity.class).setup();
        waitUntil(() -> JPushInterface.getTags().contains("driver_" + a.id));
        // Tags are rebuilt each time the same home screen resumes. They are cleared after the
        // logout and set for the second driver after that driver's login.
        c.pause();
        SetUpActivity s = open("SetUpActivity", SetUpActivity.class);
        waitUntil(() -> s.findViewById(R.id.tuichu_user) != null);
        s.findViewById(R.id.tuichu_user).performClick();
        c.resume().pause();
        assertTrue(JPushInterface.getTags().isEmpty());
        login(b.phone, b.password);
        c.resume();
        waitUntil(() -> JPushInterface.getTags().equals(new HashSet<>(Arrays.asList("driver_" + b.id, "drivers"))));
    }

    @Test
    public void aLocationErrorOpensTheSettingsDialogWhoseButtonEndsTheApp() throws Exception {
        // No one is logged in here. GPS that starts without success must end in the settings
        // dialog.
        MapViewActivity m = Robolectric.buildActivity(MapViewActivity.class).setup().get();
        LocationTest.startGps(false);
        View go = null;
        // Up to 600 rounds of one looper second plus 50 ms of real time give the failure time to
        // arrive and the dialog time to appear.
        for (int i = 0; i < 600 && go == null; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            go = d == null ? null : d.findViewById(R.id.tv_gps_queding);
        }
        go.performClick();
        Intent i;
        // Other started screens are skipped until the one for the system settings action. The home
        // screen must also be finishing.
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!Settings.ACTION_SETTINGS.equals(i.getAction()));
        assertTrue(m.isFinishing());
    }
}
