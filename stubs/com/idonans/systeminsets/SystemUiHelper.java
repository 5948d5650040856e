// Stand-in for com.idonans.systeminsets (idonans systeminsets library): a small working replacement written from this app's calls.
package com.idonans.systeminsets;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Collects system UI flags for a window and applies them on apply(): layout behind a transparent
 * status bar / navigation bar, stable layout, dark status bar icons.
 */
public class SystemUiHelper {

    private final Window mWindow;
    private int mFlags;
    private boolean mLayoutStatusBar;
    private boolean mLayoutNavigationBar;

    private SystemUiHelper(Window window) {
        mWindow = window;
        mFlags = window.getDecorView().getSystemUiVisibility();
    }

    public static SystemUiHelper from(Window window) {
        return new SystemUiHelper(window);
    }

    public SystemUiHelper layoutStatusBar() {
        mLayoutStatusBar = true;
        mFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        return this;
    }

    public SystemUiHelper layoutNavigationBar() {
        mLayoutNavigationBar = true;
        mFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        return this;
    }

    public SystemUiHelper layoutStable() {
        mFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        return this;
    }

    public SystemUiHelper setLightStatusBar() {
        return setLightStatusBar(true);
    }

    /**
     * Light status bar = dark icons (Android 6 and later).
     */
    public SystemUiHelper setLightStatusBar(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (light) {
                mFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                mFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        return this;
    }

    public void apply() {
        if (mLayoutStatusBar || mLayoutNavigationBar) {
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (mLayoutStatusBar) {
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mWindow.setStatusBarColor(Color.TRANSPARENT);
        }
        if (mLayoutNavigationBar) {
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            mWindow.setNavigationBarColor(Color.TRANSPARENT);
        }
        mWindow.getDecorView().setSystemUiVisibility(mFlags);
    }

}
