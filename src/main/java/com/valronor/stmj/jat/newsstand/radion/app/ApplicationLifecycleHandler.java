/*
 * A single instance that the application registers for activity lifecycle callbacks; only start
 * and stop events change its state, and every other callback does nothing.
 */
package com.valronor.stmj.jat.newsstand.radion.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether the app is in foreground: true while at least one of its activities is started.
 */
public enum ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    INSTANCE;

    /**
     * Guarded by the instance lock through the synchronized methods, so increments from callbacks
     * and reads from other threads are neither lost nor stale.
     */
    private int startedActivities;

    public synchronized boolean isAppInForeground() {
        return startedActivities > 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
