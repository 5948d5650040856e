// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang.util;

import android.app.Application;
import android.content.Context;

/**
 * The application context. The app never hands it over, so it is read from the framework's
 * ActivityThread.currentApplication() each time.
 */
public class ContextUtil {

    private ContextUtil() {
    }

    public static Context getContext() {
        Application application;
        try {
            application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("application not found", e);
        }
        if (application == null) {
            throw new IllegalStateException("application not created yet");
        }
        return application;
    }

}
