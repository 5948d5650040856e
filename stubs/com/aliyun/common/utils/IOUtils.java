// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.common.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
