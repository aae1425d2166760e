/*
 * Maps a name to an open activity in a process-wide singleton, so code elsewhere can finish a
 * screen it holds no reference to. Every method is synchronized on the registry.
 */
package com.dorraria.base.ui.activity;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * The conference screens that are open, by class name, so that one screen can close another.
 */
public class ActivityRegistry {
    private static final ActivityRegistry instance = new ActivityRegistry();
    private final Map<String, Activity> activities = new HashMap<String, Activity>();

    public static ActivityRegistry getInstance() {
        return instance;
    }

    public synchronized void register(String name, Activity activity) {
        // Registering a second activity under the same name replaces the first.
        activities.put(name, activity);
    }

    public synchronized void unregister(String name) {
        activities.remove(name);
    }

    public synchronized void finishActivity(String name) {
        Activity activity = activities.get(name);
        // Nothing happens for an unknown name or for an activity that is already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
