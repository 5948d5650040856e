package com.evnotec.xiaomaiquan.utils.file;

import com.idonans.lang.util.MD5Util;

/**
 * Hands on to idonans MD5Util.
 */
public class MD5Utils {

    public static String md5(String text) {
        return MD5Util.md5(text);
    }
}
