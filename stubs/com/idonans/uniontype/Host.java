// Stand-in for com.idonans.uniontype (idonans uniontype library): a small working replacement written from this app's calls.
package com.idonans.uniontype;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * What a view holder may reach: the activity (or fragment's activity), the RecyclerView and the
 * adapter it belongs to.
 */
public interface Host {

    @Nullable
    Activity getActivity();

    @NonNull
    RecyclerView getRecyclerView();

    @NonNull
    UnionTypeAdapter getAdapter();

    class Factory {

        private Factory() {
        }

        public static Host create(Activity activity, RecyclerView recyclerView, UnionTypeAdapter adapter) {
            final WeakReference<Activity> ref = new WeakReference<>(activity);
            return new SimpleHost(recyclerView, adapter) {
                @Override
                public Activity getActivity() {
                    return ref.get();
                }
            };
        }

        /**
         * getActivity() is the fragment's current activity, null while it is detached.
         */
        public static Host create(Fragment fragment, RecyclerView recyclerView, UnionTypeAdapter adapter) {
            final WeakReference<Fragment> ref = new WeakReference<>(fragment);
            return new SimpleHost(recyclerView, adapter) {
                @Override
                public Activity getActivity() {
                    Fragment f = ref.get();
                    return f == null ? null : f.getActivity();
                }
            };
        }

        private abstract static class SimpleHost implements Host {
            private final RecyclerView mRecyclerView;
            private final UnionTypeAdapter mAdapter;

            SimpleHost(RecyclerView recyclerView, UnionTypeAdapter adapter) {
                mRecyclerView = recyclerView;
                mAdapter = adapter;
            }

            @NonNull
            @Override
            public RecyclerView getRecyclerView() {
                return mRecyclerView;
            }

            @NonNull
            @Override
            public UnionTypeAdapter getAdapter() {
                return mAdapter;
            }
        }
    }

}
