/*
 * Shared Robolectric base for the app tests. It starts the StubServer once per test class and
 * gives the tests helpers that type, find views and wait. Requests finish on worker threads, so
 * every wait alternates idling the main looper with short real sleeps until a condition holds or a
 * deadline passes. started and next consume the host's queue of started intents, so each started
 * screen can be checked only once.
 */
package com.dorretor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorretor.app.activity.LoginActivity;
import com.ws.app.base.config.Global;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in backend; requests run on worker threads, so tests wait on the main looper. Conscrypt is off:
 * as the first security provider it breaks the JVM's own TLS handshake with the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Lets the answers to this test's last requests arrive now, not in the next test. */
    @After
    public void drainRequests() throws InterruptedException {
        // Fifteen rounds of idling and a 20 ms sleep give late replies about 300 ms of real time
        // to arrive before the next test.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void waitUntil(BooleanSupplier condition) {
        // The 15 s deadline is wall-clock time, not looper time. The condition is checked right
        // after each idle, so a condition that already holds passes on the first round.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the latest toast reads text. */
    public static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in through the app's own login screen. */
    public static void login(String phone, String password) {
        // The token from before the click is kept so that the wait ends only when a different,
        // non-empty token is stored. A login that stores the same token again would run into the
        // time limit.
        String before = Global.getUtoken();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.login_et_user)).setText(phone);
        ((EditText) a.findViewById(R.id.login_et_passwd)).setText(password);
        a.findViewById(R.id.login_tv_login).performClick();
        waitUntil(() -> !Global.getUtoken().isEmpty() && !Global.getUtoken().equals(before));
    }

    /** Opens a screen the way the server does, through Global.parseUrlShow. */
    public static <T extends Activity> T open(String url, Class<T> c) {
        // A plain activity serves as the caller. parseUrlShow starts the screen from it, and next
        // builds that screen from the recorded intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Global.parseUrlShow(url, host);
        return next(host, c);
    }

    /** The screen that from started next, built from its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> c) {
        return Robolectric.buildActivity(c, started(from, c)).setup().get();
    }

    /** Waits until from starts a screen, and checks that it is c. */
    public static Intent started(Activity from, Class<?> c) {
        // Peeking first waits without consuming. The get then removes the intent, so the next call
        // sees the following one.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the view under root tagged tag, or null while there is none. */
    public static String tag(View root, String tag) {
        TextView v = root.findViewWithTag(tag);
        return v == null ? null : v.getText().toString();
    }

    public static String tag(Activity a, String tag) {
        return tag(a.getWindow().getDecorView(), tag);
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The first ListView under v, or null. */
    public static ListView list(View v) {
        // The search is depth-first, so the first ListView in child order wins. A view that is
        // neither a list nor a group gives null.
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
