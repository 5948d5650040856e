/*
 * Keeps a static, lazily created list of activities added through add. over finishes each one and
 * then forgets the list; clear forgets it without finishing. add does not check for duplicates, so
 * an activity added twice is finished twice.
 */
package com.evnotec.xiaomaiquan.utils.finic;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class FeedFinic {
    public static List<Activity> activities;

    public static void add(Activity activity) {
        if (activities == null) {
            activities = new ArrayList<>();
        }
        activities.add(activity);
    }

    public static void over() {
        if (activities != null && activities.size() > 0) {
            for (Activity activity : activities) {
                activity.finish();
            }
            activities = null;
        }
    }

    public static void clear(){
        if(activities == null){
            return;
        }
        activities.clear();
        activities = null;
    }
}
