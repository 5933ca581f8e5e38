package com.zalnefen.basemvplib;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every live activity (BaseActivity adds itself in onCreate and removes itself in
 * onDestroy), so logout can finish them all. The list may be walked while activities finish.
 */
public class AppActivityManager {
    private static AppActivityManager instance;

    private final List<WeakReference<Activity>> activities = new CopyOnWriteArrayList<>();

    private AppActivityManager() {
    }

    public static synchronized AppActivityManager getInstance() {
        if (instance == null) {
            instance = new AppActivityManager();
        }
        return instance;
    }

    public List<WeakReference<Activity>> getActivities() {
        return activities;
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public void removeActivity(Activity activity) {
        for (WeakReference<Activity> ref : activities) {
            Activity a = ref.get();
            if (a == null || a == activity) {
                activities.remove(ref);
            }
        }
    }
}
