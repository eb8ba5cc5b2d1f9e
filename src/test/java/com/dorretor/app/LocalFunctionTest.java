package com.dorretor.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.TextView;

import com.ws.app.base.config.Global;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Server-driven links: Global.parseUrlShow with a browser URL, a screen, or a local action (_fname). */
public class LocalFunctionTest extends AppTestBase {
    Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    Intent show(String url) {
        Global.parseUrlShow(url, host);
        return shadowOf(host).getNextStartedActivity();
    }

    AlertDialog dialog(String url) {
        Global.parseUrlShow(url, host);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请确认", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        return d;
    }

    /** Taps a dialog button; the dialog runs its listener from the main looper. */
    static void tap(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browserAndScreenUrls() {
        Intent i = show("https://help.example/faq?id=3");
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://help.example/faq?id=3", i.getDataString());
        i = show("OrdersActivity?order_id=7&from=push");
        assertEquals("com.dorretor.app.activity.OrdersActivity", i.getComponent().getClassName());
        assertEquals("7 push", i.getStringExtra("order_id") + " " + i.getStringExtra("from"));
    }

    @Test
    public void toastIsCentred() {
        assertNull(show("MapViewActivity?_fname=toast&_msg=%E5%B7%B2%E6%8E%A5%E5%8D%95"));
        assertEquals("已接单", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void tipClosesOrOpensItsUrl() {
        AlertDialog d = dialog("X?_fname=tip&_msg=%E8%AF%B7%E7%A1%AE%E8%AE%A4");
        assertEquals("知道了", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tap(d, DialogInterface.BUTTON_POSITIVE);
        assertFalse(d.isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());
        d = dialog("X?_fname=tip&_msg=%E8%AF%B7%E7%A1%AE%E8%AE%A4&_btn_ok=go&_url=https://m.example/a");
        assertEquals("go", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tap(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://m.example/a", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void confirmOpensDecodedUrlOrCancels() {
        String url = "X?_fname=confirm&_msg=%E8%AF%B7%E7%A1%AE%E8%AE%A4&_btn_ok=ok&_btn_cancel=no&_url=PingJiaActivity%253Forder_id%253D9";
        AlertDialog d = dialog(url);
        tap(d, DialogInterface.BUTTON_POSITIVE);
        Intent i = shadowOf(host).getNextStartedActivity();
        assertEquals("com.dorretor.app.activity.PingJiaActivity 9", i.getComponent().getClassName() + " " + i.getStringExtra("order_id"));
        d = dialog(url);
        assertEquals("no", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        tap(d, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(d.isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());
        tap(dialog(url + "&_url1=https://m.example/b"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("https://m.example/b", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void phoneOpensTheDialer() {
        Intent i = show("X?_fname=phone&_phone=4008001234");
        assertEquals(Intent.ACTION_DIAL + " tel:4008001234", i.getAction() + " " + i.getDataString());
    }

    @Test
    public void intentCarriesItsArguments() {
        Intent i = show("X?_fname=intent&_uri=android.intent.action.SEND&_parse=android.intent.extra.TEXT##hi%2520there##odd");
        assertEquals("android.intent.action.SEND", i.getAction());
        assertEquals("hi there", i.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, i.getExtras().size());
        i = show("X?_fname=intent&_uri=android.intent.action.VIEW&_parse=geo%3A39.9%2C116.4");
        assertEquals("android.intent.action.VIEW geo:39.9,116.4", i.getAction() + " " + i.getDataString());
    }
}
