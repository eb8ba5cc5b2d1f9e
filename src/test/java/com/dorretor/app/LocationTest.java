/*
 * Drives the app's location pipeline under Robolectric. startGps grants location permission, sets
 * the GPS provider state, starts GPSService and waits for the server thresholds to be stored. fix
 * then advances the clock and injects GPS fixes through the shadow LocationManager until the
 * listener registered with AppInit counts a report. The tests check the device id and config
 * stored at start, and that only fixes passing LocationUtils.CheckLocation reach the account's
 * track and toggle notification 1. They also check that the service holds one location listener
 * and one bound connection and releases both when destroyed.
 */
package com.dorretor.app;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.dorretor.app.service.GPSService;
import com.dorretor.app.util.LocationUtils;
import com.dorretor.app.wsJpush.AppInit;
import com.ws.app.base.config.Global;
import com.ws.app.base.config.SharePreferenceGlobalUtil;
import com.ws.app.http.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.HomeActions;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** App start (config, thresholds) and the location upload with its filters. */
public class LocationTest extends AppTestBase {
    /** Fixes the AMap client reported, counted through the app's own listener list. */
    static int fixes;
    /**
     * Offset between wall-clock and elapsed-realtime, taken at service start; adding the current
     * elapsed time gives injected fixes a wall time that moves with the idled Robolectric clock.
     */
    static long clockBase;
    /**
     * Set by startGps, so startGps must run before fix, which simulates locations through this
     * manager's shadow.
     */
    static LocationManager gps;

    static {
        // Registered once, when the class loads, so fixes keeps counting across every test; fix
        // compares against the value it saw on entry instead of resetting it.
        AppInit.addLocationInitListener(new AppInit.onLocationInitListener() {
            public void onInitLocation() { }
            public void onReloadLocation() { fixes++; }
            public void onErrorLocation() { }
        });
    }

    /** Starts GPSService as WsdjBaseApplication does, location allowed, GPS on if gpsOn. */
    static ServiceController<GPSService> startGps(boolean gpsOn) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        clockBase = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        ServiceController<GPSService> s = Robolectric.buildService(GPSService.class).create().startCommand(0, 1);
        // Service start is asynchronous; an empty maximum speed means the config reply has not
        // been stored yet.
        waitUntil(() -> !Global.getSpGlobalUtil().getMax_sudu().isEmpty());
        return s;
    }

    /** sec seconds on, feeds a GPS fix (repeated while the AMap client warms up) until AMap reports one. */
    static void fix(double lat, double lon, int sec) throws InterruptedException {
        // The idle comes first so the fix's timestamp and the filter's elapsed time include sec;
        // retries add about 100 ms each on top.
        ShadowLooper.idleMainLooper(sec, TimeUnit.SECONDS);
        // before is captured once; the same fix is resent until the count moves, and the test
        // fails once i passes 100.
        for (int i = 0, before = fixes; fixes == before; i++) {
            if (i > 100) fail("no fix reported");
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAccuracy(5);
            l.setTime(clockBase + SystemClock.elapsedRealtime());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            l.setExtras(new Bundle());
            l.getExtras().putInt("satellites", 8);
            shadowOf(gps).simulateLocation(l);
            // The timed idle delivers the simulated update, the sleep lets background threads run,
            // and the final idle runs what they posted back to the main thread.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void appStartMakesTheDeviceIdOnceAndStoresConfigAndThresholds() {
        startGps(true);
        SharePreferenceGlobalUtil sp = Global.getSpGlobalUtil();
        String deviceId = sp.getEncryption();
        // D_id reads "0" until the server has assigned one; the assigned id must equal the one the
        // stub recorded for this device's encryption value.
        waitUntil(() -> !sp.getD_id().equals("0"));
        assertEquals(HomeActions.devices.get(deviceId), sp.getD_id());
        String pre = "https://api.example/uploads/";
        // All three upload prefixes are expected to be the same string, concatenated so that one
        // assertion covers them.
        assertEquals(pre + pre + pre, Config.getDrivingLicensePre() + Config.getUploadPre() + Config.getAvatarPre());
        // Minimum distance, minimum time and maximum speed as the app stored them from config.
        assertEquals("10 5 50", sp.getMin_juli() + " " + sp.getMin_time() + " " + sp.getMax_sudu());
        // A second AppInit must keep the existing device id rather than generate a new one.
        new AppInit(RuntimeEnvironment.getApplication());
        assertEquals(deviceId, sp.getEncryption());
    }

    @Test
    public void acceptedFixesAreUploadedAndTheReplyShowsOrClearsTheNotification() throws Exception {
        State.Account a = State.newAccount("13911110001", "123456");
        a.onDuty = true;
        login(a.phone, a.password);
        startGps(true);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        fix(30.0, 120.0, 0);
        // The first fix has no previous one to compare against, so it is always uploaded; with the
        // account on duty the reply posts notification 1.
        waitUntil(() -> a.track.size() == 1 && shadowOf(nm).getNotification(1) != null);
        SharePreferenceGlobalUtil sp = Global.getSpGlobalUtil();
        // Track row fields 1, 2 and 7 hold latitude, time and device id, which must match what the
        // app stored for the accepted fix.
        assertEquals(sp.getLat() + " " + sp.getLocationTime() + " " + sp.getD_id(),
                a.track.get(0)[1] + " " + a.track.get(0)[2] + " " + a.track.get(0)[7]);
        assertEquals("听单中，请保持定位开启",
                shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        fix(30.0005, 120.0, 2);        // 55 m after 2 s: too soon
        fix(30.0, 120.00004, 60);      // 4 m: too near
        fix(30.2, 120.0, 60);          // 22 km in 122 s: too fast
        // Rejected fixes do not become the reference, which is why the distances and times above
        // are all measured from the first fix (2 + 60 + 60 = 122 s).
        assertEquals(1, a.track.size());
        a.onDuty = false;
        fix(30.005, 120.0, 60);        // 555 m in 182 s
        // The reply for an off-duty account clears notification 1.
        waitUntil(() -> a.track.size() == 2 && shadowOf(nm).getNotification(1) == null);
    }

    @Test
    public void theServiceKeepsOneLocationClientAndLeavesNoneOnceStopped() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<GPSService> s = startGps(true);
        ShadowLooper.idleMainLooper(41, TimeUnit.SECONDS);     // location restarted every 20 s
        // However many restarts ran, only one GPS listener and one bound connection may be left.
        waitUntil(() -> shadowOf(gps).getLocationUpdateListeners().size() == 1
                && shadowOf(app).getBoundServiceConnections().size() == 1);
        s.destroy();
        // Idling past one restart period lets any pending restart run; after destroy it must not
        // register anything again.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        waitUntil(() -> shadowOf(gps).getLocationUpdateListeners().isEmpty()
                && shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void checkLocationFiltersTooSoonTooNearAndTooFast() {
        SharePreferenceGlobalUtil sp = Global.getSpGlobalUtil();
        sp.setLat("");
        sp.setLon("");
        // Arguments are longitude, latitude and time in ms; an empty stored position accepts any
        // fix.
        assertTrue("no previous fix", LocationUtils.CheckLocation(120.0, 30.0, 1000));
        sp.setLat("30.0");
        sp.setLon("120.0");
        sp.setLocationTime(1000000);
        sp.setMin_juli("10");
        sp.setMin_time("5");
        sp.setMax_sudu("50");
        // Only 3000 ms after the stored time, below the 5 s minimum.
        assertFalse("too soon", LocationUtils.CheckLocation(120.0, 30.0005, 1003000));
        // 60 s later, but 0.00004 degrees of latitude is about 4.4 m, below the 10 m minimum.
        assertFalse("too near", LocationUtils.CheckLocation(120.0, 30.00004, 1060000));
        // 0.05 degrees is about 5.6 km in 60 s, roughly 93 m/s or 333 km/h, above 50 in either
        // unit.
        assertFalse("too fast", LocationUtils.CheckLocation(120.0, 30.05, 1060000));
        // 0.005 degrees is about 556 m in 60 s, roughly 9.3 m/s, so it passes all three checks.
        assertTrue("accepted", LocationUtils.CheckLocation(120.0, 30.005, 1060000));
    }
}
