/*
 * Exposes blankj's channel-based byte writer under this package; the result and the meaning of
 * isForce are those of the library call.
 */
package com.evnotec.xiaomaiquan.utils;

import java.io.File;

/**
 * Hands on to blankj utilcode's FileIOUtils.
 */
public class FileIOUtils {

    public static boolean writeFileFromBytesByChannel(File file, byte[] bytes, boolean isForce) {
        return com.blankj.utilcode.util.FileIOUtils.writeFileFromBytesByChannel(file, bytes, isForce);
    }
}
