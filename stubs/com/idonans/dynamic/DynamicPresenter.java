// Stand-in for com.idonans.dynamic (idonans dynamic library): a small working replacement written from this app's calls.
package com.idonans.dynamic;

import androidx.annotation.Nullable;

import com.idonans.lang.WeakAbortSignal;

/**
 * A presenter that holds its view weakly; getView() is null once aborted or collected.
 */
public class DynamicPresenter<V> extends WeakAbortSignal<V> {

    public DynamicPresenter(@Nullable V view) {
        super(view);
    }

    @Nullable
    public V getView() {
        return isAbort() ? null : getObject();
    }

}
