// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang.util;

import androidx.annotation.Nullable;

import com.idonans.lang.AbortSignal;

public class AbortUtil {

    private AbortUtil() {
    }

    /**
     * Throws an unchecked exception when the signal reports abort; a null signal never aborts.
     */
    public static void throwIfAbort(@Nullable AbortSignal abortSignal) {
        if (abortSignal != null && abortSignal.isAbort()) {
            throw new IllegalStateException("abort");
        }
    }

}
