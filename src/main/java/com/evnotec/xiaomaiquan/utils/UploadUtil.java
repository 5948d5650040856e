package com.evnotec.xiaomaiquan.utils;

import java.util.UUID;

public class UploadUtil {

    /**
     * A new object name for an upload: "Android_" + 32 hex digits + "." + extension
     * (e.g. Android_0f3c...e1.jpg); a leading dot of the extension is dropped.
     */
    public static String createUnionFilename(String fileExtension) {
        if (fileExtension.startsWith(".")) {
            fileExtension = fileExtension.substring(1);
        }
        return "Android_" + UUID.randomUUID().toString().replace("-", "") + "." + fileExtension;
    }
}
