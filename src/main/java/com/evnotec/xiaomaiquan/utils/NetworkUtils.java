/*
 * Reports whether an active network connection exists, as answered by NetUtil.hasActiveNetwork.
 */
package com.evnotec.xiaomaiquan.utils;

import android.content.Context;

import com.idonans.lang.util.NetUtil;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetUtil.hasActiveNetwork();
    }
}
