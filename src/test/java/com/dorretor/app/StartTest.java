/*
 * Checks the splash timing. The splash must not start anything within two seconds, must start
 * MapViewActivity and finish by three seconds, and the map screen built from that intent must
 * inflate its map view.
 */
package com.dorretor.app;

import android.content.Intent;

import com.dorretor.app.activity.MapViewActivity;
import com.dorretor.app.activity.StartUpActivtiy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {
    @Test
    public void splashOpensTheMapAfterThreeSeconds() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WsdjBaseApplication);
        StartUpActivtiy splash = Robolectric.buildActivity(StartUpActivtiy.class).setup().get();
        assertNotNull(splash.findViewById(R.id.iv_spia));
        // getNextStartedActivity removes the intent it returns, so this null check leaves nothing
        // behind for the later one.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Built from the splash's own intent, so the map screen sees any extras the splash passed.
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, next).setup().get();
        assertNotNull(map.findViewById(R.id.map));
    }
}
