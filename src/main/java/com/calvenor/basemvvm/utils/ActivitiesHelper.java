/*
 * Follows only creation and destruction, so the list tracks existence rather than visibility. The
 * last element is the newest living activity, which may be stopped or sitting behind an older one
 * brought to the front. The methods that touch the list synchronise on the single instance.
 */
package com.calvenor.basemvvm.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities in the order they were created, so the newest one can be found
 * from places that have no activity at hand. The Application registers it with
 * registerActivityLifecycleCallbacks(ActivitiesHelper.getInstance()).
 */
public class ActivitiesHelper implements Application.ActivityLifecycleCallbacks {

    private static final ActivitiesHelper INSTANCE = new ActivitiesHelper();

    /**
     * Holds each activity until its onActivityDestroyed runs.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivitiesHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The most recently created activity that is not yet destroyed, or null when there is none.
     */
    public synchronized Activity getTopActivity() {
        if (activities.isEmpty()) {
            return null;
        }
        // Example: A is created, then B, then B is destroyed; the list is [A], so A is returned.
        return activities.get(activities.size() - 1);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Removes by equals, which for activities is identity; an activity created before
        // registration is not in the list, and removing it does nothing.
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
