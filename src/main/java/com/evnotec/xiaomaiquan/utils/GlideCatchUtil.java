package com.evnotec.xiaomaiquan.utils;

import com.bumptech.glide.Glide;
import com.idonans.lang.Singleton;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ContextUtil;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of Glide's caches.
 */
public class GlideCatchUtil {

    private static final Singleton<GlideCatchUtil> sInstance = new Singleton<GlideCatchUtil>() {
        @Override
        protected GlideCatchUtil create() {
            return new GlideCatchUtil();
        }
    };

    public static GlideCatchUtil getInstance() {
        return sInstance.get();
    }

    private GlideCatchUtil() {
    }

    /**
     * Total size of the files under dirPath, as "0B", "12.3KB", "4.5MB" or "1.2GB".
     */
    public String getCacheSize(String dirPath) {
        long size = getFolderSize(new File(dirPath));
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.CHINA, "%.1f%s", value, units[unit]);
    }

    /**
     * Clears the disk cache; call it off the main thread.
     */
    public void clearCacheDiskSelf() {
        Glide.get(ContextUtil.getContext()).clearDiskCache();
    }

    /**
     * Clears the memory cache on the main thread.
     */
    public void clearCacheMemory() {
        Threads.runOnUi(() -> Glide.get(ContextUtil.getContext()).clearMemory());
    }

    private static long getFolderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
