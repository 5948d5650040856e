// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Holds its object weakly; once setAbort is called, isAbort stays true.
 */
public class WeakAbortSignal<T> implements AbortSignal {

    private final WeakReference<T> mObject;
    private volatile boolean mAbort;

    public WeakAbortSignal(@Nullable T object) {
        mObject = new WeakReference<>(object);
    }

    @Nullable
    public T getObject() {
        return mObject.get();
    }

    public void setAbort() {
        mAbort = true;
    }

    @Override
    public boolean isAbort() {
        return mAbort;
    }

}
