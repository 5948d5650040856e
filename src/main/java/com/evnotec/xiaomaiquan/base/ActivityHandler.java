/*
 * Process-wide registry of activities for the base screen classes: a current BaseActivity, the
 * activity in the foreground between start and stop, and a name-keyed map of live activities used
 * to finish one or all of them. BaseActivity drives it by adding itself on create, setting current
 * and foreground on start, clearing foreground on stop and removing itself on destroy. Becoming
 * foreground also notifies IMNotificationManager.
 */
package com.evnotec.xiaomaiquan.base;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.evnotec.xiaomaiquan.manager.IMNotificationManager;

import java.util.LinkedHashMap;

/**
 * @Description: 获取context的活动引用
 */
@Deprecated
public final class ActivityHandler {

    private static final String TAG = "ActivityHandler";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ActivityHandler mInstance = new ActivityHandler();

    private BaseActivity mCurrentActivity = null;
    /**
     * Insertion-ordered, so clearAllActivity finishes activities in the order they were added.
     */
    private LinkedHashMap<String, Activity> mActivityMap = new LinkedHashMap<>();
    private Activity mForegroundActivity;

    private ActivityHandler() {
    }

    public static ActivityHandler getInstance() {
        return mInstance;
    }

    /**
     * @Description 获取当前Activity
     */
    public BaseActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * @explain 设置当前展示activity
     */
    public void setCurrentActivity(BaseActivity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    @UiThread
    public void setForegroundActivity(Activity activity) {
        mForegroundActivity = activity;

        // Only a non-null activity triggers the notification manager; passing null just clears the
        // field.
        if (mForegroundActivity != null) {
            IMNotificationManager.getInstance().onActivityForeground();
        }
    }

    /**
     * Activity执行到onStop时，通知ActivityHandler将该Activity置null
     * 但是如果此时如果前台Activity已经变为另一个Activity时，可不必将引用置null
     * 此函数在UI线程中执行
     */
    @UiThread
    public void removeForegroundActivity(Activity activity) {
        if (mForegroundActivity == activity) {
            mForegroundActivity = null;
        }
    }

    /**
     * 获取当前前台Activity实例
     *
     * @return 当前前台Activity实例
     */
    @Nullable
    public Activity getForegroundActivity() {
        return mForegroundActivity;
    }

    /**
     * @param name: activity 名字
     */
    public synchronized void addActivity(String name, Activity activity) {
        // An existing entry wins: a second activity under the same name is not stored.
        if (!mActivityMap.containsKey(name))
            mActivityMap.put(name, activity);
    }

    public synchronized void removeActivity(String name) {
        if (mActivityMap.containsKey(name)) {
            Activity tmpActivity = mActivityMap.get(name);
            // Clears the current pointer too, so getCurrentActivity does not keep returning the
            // removed activity.
            if (mCurrentActivity == tmpActivity) {
                mCurrentActivity = null;
            }
            mActivityMap.remove(name);
        }
    }

    public Activity getActivity(String name) {
        if (mActivityMap.containsKey(name)) {
            return mActivityMap.get(name);
        }
        return null;
    }

    public synchronized void clearActivity(String name) {
        if (mActivityMap.containsKey(name)) {
            Activity tmpActivity = mActivityMap.get(name);
            if (tmpActivity != null) {
                if (mCurrentActivity == tmpActivity) {
                    mCurrentActivity = null;
                }
                // Finishing is only requested here; for a BaseActivity, its own onDestroy later
                // calls removeActivity, which then finds the name already gone.
                tmpActivity.finish();
            }
            mActivityMap.remove(name);
        }
    }

    public synchronized void clearAllActivity() {
        if (mActivityMap != null && mActivityMap.size() > 0) {
            for (String name : mActivityMap.keySet()) {
                if (mActivityMap.containsKey(name)) {
                    Activity tmpActivity = mActivityMap.get(name);
                    if (tmpActivity != null) {
                        tmpActivity.finish();
                    }
                }
            }
            // Cleared after the loop rather than inside it, because removing entries while
            // iterating the key set would throw a ConcurrentModificationException.
            mActivityMap.clear();
        }
    }
}
