// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang;

import androidx.annotation.Nullable;

import io.reactivex.disposables.Disposable;

/**
 * Holds at most one Disposable: setting a new one (or null) disposes the previous one.
 */
public class DisposableHolder {

    @Nullable
    private Disposable mDisposable;

    public void set(@Nullable Disposable disposable) {
        Disposable old;
        synchronized (this) {
            old = mDisposable;
            mDisposable = disposable;
        }
        if (old != null && old != disposable) {
            old.dispose();
        }
    }

    public void clear() {
        set(null);
    }

}
