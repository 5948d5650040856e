// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.idonans.lang.Singleton;
import com.idonans.lang.util.ContextUtil;

/**
 * Names the current process, e.g. for per-process cache dirs.
 */
public class ProcessManager {

    private static final Singleton<ProcessManager> INSTANCE = new Singleton<ProcessManager>() {
        @Override
        protected ProcessManager create() {
            return new ProcessManager();
        }
    };

    public static ProcessManager getInstance() {
        return INSTANCE.get();
    }

    private final String mProcessTag;

    private ProcessManager() {
        String name = null;
        Context context = ContextUtil.getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    name = info.processName;
                }
            }
        }
        if (name == null) {
            name = context.getPackageName();
        }
        // "com.example:push" -> "com_example_push"
        mProcessTag = name.replaceAll("[^A-Za-z0-9]", "_");
    }

    public String getProcessTag() {
        return mProcessTag;
    }

}
