/*
 * Checks how Global.parseUrlShow handles each kind of link on a blank host activity: web links,
 * screen names with query extras, and local actions named by _fname with their underscored
 * parameters. show turns the resulting intent into one comparable string, and tap handles the
 * actions that first show a dialog. Both read the host's queue of started intents. After a tap,
 * show("") fetches what the dialog button started, because an empty link starts nothing, as the
 * null results below confirm.
 */
package com.dorretor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.TextView;

import com.ws.app.base.config.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Server-driven links: Global.parseUrlShow with a browser URL, a screen, or a local action (_fname). */
public class LocalFunctionTest extends AppTestBase {
    /**
     * JUnit makes a new instance for each test, so each test gets its own host and its own intent
     * queue.
     */
    final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** The intent the link started, as "action data component k=v...". */
    String show(String url) {
        Global.parseUrlShow(url, host);
        Intent i = shadowOf(host).getNextStartedActivity();
        if (i == null) return null;
        String s = i.getAction() + " " + i.getDataString() + " " + (i.getComponent() == null ? null : i.getComponent().getShortClassName());
        // Extra keys are sorted through a TreeSet so that the string is stable: from=push comes
        // before order_id=7.
        for (String k : i.getExtras() == null ? new TreeSet<String>() : new TreeSet<>(i.getExtras().keySet())) s += " " + k + "=" + i.getStringExtra(k);
        return s;
    }

    /** Shows the link's dialog (message "sure") and taps a button; the dialog runs it from the main looper. */
    AlertDialog tap(String url, int button, String label) {
        Global.parseUrlShow(url, host);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("sure", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertEquals(label, d.getButton(button).getText().toString());
        d.getButton(button).performClick();
        // Button actions are posted to the main looper, so idling runs them before the result is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    @Test
    public void browserScreenPhoneAndIntentLinks() {
        assertEquals("android.intent.action.VIEW https://help.example/faq?id=3 null", show("https://help.example/faq?id=3"));
        assertEquals("null null .activity.OrdersActivity from=push order_id=7", show("OrdersActivity?order_id=7&from=push"));
        assertEquals("android.intent.action.DIAL tel:4008001234 null", show("X?_fname=phone&_phone=4008001234"));
        // The text value is percent-encoded twice and must arrive decoded. "##" separates the key
        // from its value, and the trailing piece adds no extra.
        assertEquals("android.intent.action.SEND null null android.intent.extra.TEXT=hi there",
                show("X?_fname=intent&_uri=android.intent.action.SEND&_parse=android.intent.extra.TEXT##hi%2520there##odd"));
        assertEquals("android.intent.action.VIEW geo:39.9,116.4 null",
                show("X?_fname=intent&_uri=android.intent.action.VIEW&_parse=geo%3A39.9%2C116.4"));
        assertEquals("android.settings.SETTINGS null null", show("X?_fname=intent&_uri=android.settings.SETTINGS"));
    }

    @Test
    public void toastIsCentred() {
        // A toast action starts nothing, so show returns null.
        assertNull(show("MapViewActivity?_fname=toast&_msg=%E5%B7%B2%E6%8E%A5%E5%8D%95"));
        assertEquals("已接单", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void tipClosesOrOpensItsUrl() {
        assertFalse(tap("X?_fname=tip&_msg=sure", BUTTON_POSITIVE, "知道了").isShowing());
        assertNull(show(""));
        // With _btn_ok and _url, the positive button opens the URL. Without them it reads 知道了 and
        // only closes the dialog.
        tap("X?_fname=tip&_msg=sure&_btn_ok=go&_url=https://m.example/a", BUTTON_POSITIVE, "go");
        assertEquals("android.intent.action.VIEW https://m.example/a null", show(""));
    }

    @Test
    public void confirmOpensDecodedUrlOrCancels() {
        // _url is encoded twice and names a screen with a query, so the positive button must open
        // PingJiaActivity with order_id 9. Cancel just closes, unless _url1 is given, in which
        // case cancel opens that link.
        String url = "X?_fname=confirm&_msg=sure&_btn_ok=ok&_btn_cancel=no&_url=PingJiaActivity%253Forder_id%253D9";
        tap(url, BUTTON_POSITIVE, "ok");
        assertEquals("null null .activity.PingJiaActivity order_id=9", show(""));
        assertFalse(tap(url, BUTTON_NEGATIVE, "no").isShowing());
        assertNull(show(""));
        tap(url + "&_url1=https://m.example/b", BUTTON_NEGATIVE, "no");
        assertEquals("android.intent.action.VIEW https://m.example/b null", show(""));
    }
}
