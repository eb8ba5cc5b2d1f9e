/*
 * Keeps a live list of activities through the application's lifecycle callbacks, so that exit()
 * can finish all of them. getInstance() creates one instance lazily and registers it with the
 * current application. onActivityCreated adds each activity, onActivityDestroyed removes it, and
 * the other callbacks do nothing.
 */
package com.dorretor.app.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ws.app.base.application.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Ends the app by finishing every activity it knows: those created, and not yet destroyed, since
 * the first getInstance() of the running application.
 */
public class ExitApplicationTest implements Application.ActivityLifecycleCallbacks {
    private static ExitApplicationTest instance;
    private static Application application;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ExitApplicationTest getInstance() {
        Application app = (Application) BaseApplication.getAppContext();
        // When the application object differs from the one recorded, a new instance with an empty
        // list is created and registered with it.
        if (instance == null || application != app) {
            instance = new ExitApplicationTest();
            application = app;
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void exit() {
        // Loops over a copy so that removals by onActivityDestroyed during the loop cannot disturb
        // the iteration.
        for (Activity a : new ArrayList<>(activities)) {
            a.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
