package com.evnotec.xiaomaiquan.moudle.publish.util;

import android.content.res.Resources;
import android.os.Build;

public final class NotchScreenUtil {

    private NotchScreenUtil() {
    }

    /**
     * The TECNO CF8 reports a screen height that includes its notch and navigation bar: there
     * this is the navigation bar height (px) to leave out; 0 on every other device.
     */
    public static int getTECNOCF8NotchAndNaviHeight() {
        if (Build.MODEL == null || !Build.MODEL.toUpperCase().contains("TECNO CF8")) {
            return 0;
        }
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
