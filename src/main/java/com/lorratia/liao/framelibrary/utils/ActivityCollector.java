/*
 * Keeps one static list of activities shared across the whole app. Callers add and remove screens
 * around their lifetimes, and finishAll ends every screen still listed.
 */
package com.lorratia.liao.framelibrary.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens of a multi-step flow, so that finishAll can close the whole flow at once.
 * Screens add themselves on create and remove themselves on destroy.
 */
public class ActivityCollector {

    /**
     * Static, so it holds its activities until they are removed or finishAll runs.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        // No duplicates, so a single removeActivity drops an activity entirely.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // A copy, because finishing can run onDestroy and removeActivity while iterating.
        for (Activity activity : new ArrayList<>(activities)) {
            // Screens already finishing are skipped.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared here because onDestroy, and with it removeActivity, comes after finish()
        // returns.
        activities.clear();
    }
}
