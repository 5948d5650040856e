/*
 * Keeps an ordered list of weak references to the app's activities, fed by the lifecycle callbacks
 * that getActivityLifecycleCallbacks hands out, so it only tracks anything once those callbacks
 * are registered with the Application. Each creation and each resume moves an activity to the end
 * of the list, destruction drops it, and get scans back from the end. All list access goes through
 * synchronized methods of the single instance.
 */
package com.evnotec.xiaomaiquan;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.idonans.lang.Singleton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the live activities of the app (registered in KQApplication); get() returns the one on top.
 */
public class TopActivity {

    /**
     * Built lazily; with the constructor private, this is the only way to get an instance.
     */
    private static final Singleton<TopActivity> sInstance = new Singleton<TopActivity>() {
        @Override
        protected TopActivity create() {
            return new TopActivity();
        }
    };

    public static TopActivity getInstance() {
        return sInstance.get();
    }

    /**
     * Ordered oldest to newest. Weak references do not keep activities alive, and cleared entries
     * are pruned on the next remove.
     */
    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    private final Application.ActivityLifecycleCallbacks mCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            moveToTop(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            moveToTop(activity);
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

        @Override
        public void onActivityDestroyed(Activity activity) {
            remove(activity);
        }
    };

    private TopActivity() {
    }

    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return mCallbacks;
    }

    /**
     * The most recently created or resumed activity that is not destroyed, or null.
     */
    @Nullable
    public synchronized Activity get() {
        // Example: A created, B created, then A resumed leaves [B, A], so this returns A, or B
        // once A is finishing.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    private synchronized void moveToTop(Activity activity) {
        // Removing first keeps one entry per activity, so a resume moves the activity instead of
        // adding a second entry.
        remove(activity);
        mActivities.add(new WeakReference<>(activity));
    }

    private synchronized void remove(Activity activity) {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity a = mActivities.get(i).get();
            if (a == null || a == activity) {
                mActivities.remove(i);
            }
        }
    }
}
