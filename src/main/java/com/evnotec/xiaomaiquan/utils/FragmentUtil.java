/*
 * Lets a Fragment read a long Intent extra from its host Activity, or trigger back navigation on
 * it, while tolerating a fragment that is not attached.
 */
package com.evnotec.xiaomaiquan.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class FragmentUtil {

    private FragmentUtil() {
    }

    /**
     * Falls back to defaultValue when the fragment is detached or its activity has no intent.
     */
    public static long getActivityLongExtra(Fragment fragment, String key, long defaultValue) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                return intent.getLongExtra(key, defaultValue);
            }
        }

        return defaultValue;
    }

    /**
     * Returns false when no activity is attached, telling the caller the back press was not
     * delivered.
     */
    public static boolean requestActivityOnBackPressed(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
            return true;
        }
        return false;
    }

}
