/*
 * Reads a color through the application context, calling Context.getColor on Marshmallow or later
 * and the older Resources.getColor on earlier versions.
 */
package com.evnotec.xiaomaiquan.base;

import com.evnotec.xiaomaiquan.KQApplication;
import com.evnotec.xiaomaiquan.utils.AndroidUtil;

public class KQResources {

    public static int getColorValue(int colorId) {
        if (AndroidUtil.isMarshMallowOrLater()) {
            return KQApplication.getApp().getContext().getColor(colorId);
        } else {
            return KQApplication.getApp().getContext().getResources().getColor(colorId);
        }

    }

}
