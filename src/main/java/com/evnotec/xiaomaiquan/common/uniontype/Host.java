/*
 * Gives list code a layout inflater and an activity from either a fragment or an activity, behind
 * one interface. Factory picks FragmentHost or ActivityHost by argument type. Both hosts extend
 * WeakAbortSignal, which holds the object and answers isAbort, and once aborted a host reports no
 * owner. With no owner, getActivity returns null and getInflater falls back to an inflater built
 * from ContextUtil's context.
 */
package com.evnotec.xiaomaiquan.common.uniontype;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.idonans.lang.WeakAbortSignal;
import com.idonans.lang.util.ContextUtil;

public interface Host {

    public static class Factory {

        public static Host create(Fragment fragment) {
            return new FragmentHost(fragment);
        }

        public static Host create(Activity activity) {
            return new ActivityHost(activity);
        }

    }

    @NonNull
    LayoutInflater getInflater();

    @Nullable
    Activity getActivity();

    public static class FragmentHost extends WeakAbortSignal implements Host {

        public FragmentHost(@Nullable Fragment fragment) {
            super(fragment);
        }

        private Fragment getFragment() {
            Fragment fragment = (Fragment) getObject();
            // Returns null when aborted even if the stored fragment is still there, so callers
            // treat an aborted host the same as a lost one.
            return isAbort() ? null : fragment;
        }

        @Nullable
        @Override
        public Activity getActivity() {
            Fragment fragment = getFragment();
            if (fragment == null) {
                return null;
            }
            // This can still be null if the fragment is not attached to an activity.
            return fragment.getActivity();
        }

        @Override
        public LayoutInflater getInflater() {
            Fragment fragment = getFragment();
            if (fragment == null) {
                // Without a fragment, the inflater comes from ContextUtil's context instead of the
                // fragment's own inflater.
                return LayoutInflater.from(ContextUtil.getContext());
            }
            return fragment.getLayoutInflater();
        }
    }

    public static class ActivityHost extends WeakAbortSignal implements Host {

        public ActivityHost(@Nullable Activity activity) {
            super(activity);
        }

        private Activity getActivityInternal() {
            Activity activity = (Activity) getObject();
            return isAbort() ? null : activity;
        }

        @Nullable
        @Override
        public Activity getActivity() {
            return getActivityInternal();
        }

        @Override
        public LayoutInflater getInflater() {
            Activity activity = getActivityInternal();
            if (activity == null) {
                return LayoutInflater.from(ContextUtil.getContext());
            }
            return activity.getLayoutInflater();
        }
    }

}
