// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang;

/**
 * Lazily creates one instance on the first get(), thread-safe.
 */
public abstract class Singleton<T> {

    private volatile T mInstance;

    protected abstract T create();

    public T get() {
        T instance = mInstance;
        if (instance == null) {
            synchronized (this) {
                instance = mInstance;
                if (instance == null) {
                    instance = create();
                    mInstance = instance;
                }
            }
        }
        return instance;
    }

}
