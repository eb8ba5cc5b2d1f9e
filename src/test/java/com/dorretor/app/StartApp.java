/*
 * Runs the app through its real start-up path in one pass. It grants location permission, starts
 * the GPS service from the intent the application queued, feeds one GPS location, lets the splash
 * hand over to the map screen, then renders that screen into a PNG and prints its visible texts.
 * The order matters: permission and an enabled provider come before the service starts, and the
 * map screen is built from the intent the splash started.
 */
package com.dorretor.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorretor.app.activity.MapViewActivity;
import com.dorretor.app.activity.StartUpActivtiy;
import com.dorretor.app.service.GPSService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): the app starts as Android starts it, gets a GPS fix, passes
 * the splash to the map screen, then writes target/screenshot.png and prints the texts on screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Reuses the service intent the application queued at start-up, so GPSService receives the
        // same intent it would on a device.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GPSService.class, service).create().startCommand(0, 1);

        StartUpActivtiy splash = Robolectric.buildActivity(StartUpActivtiy.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        fix.setExtras(extras);
        shadowOf(lm).simulateLocation(fix);
        // Advancing the main looper three seconds lets the splash's delayed switch run; StartTest
        // shows it starts the map screen at that mark.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // Sent again because the map screen registers its listeners only at setup, after the first
        // location was delivered.
        shadowOf(lm).simulateLocation(fix);
        // Waits four real seconds so work from other threads can post back. Each round runs 100 ms
        // of looper time and then sleeps 50 ms, so at most about 80 rounds advance at most about 8
        // s of looper time.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        View root = map.getWindow().getDecorView();
        // Native graphics mode is what makes draw produce pixels; at the xhdpi (2x) qualifier, a
        // 360x640 dp screen is 720x1280 pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/screenshot.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screen " + map.getClass().getSimpleName() + ", screenshot " + out.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View v) {
        // Returning early also skips every child of a hidden view; buttons and edit fields are
        // TextViews, so their text prints too.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
