package com.evnotec.xiaomaiquan.moudle.publish.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.aliyun.common.utils.StorageUtils;
import com.idonans.lang.util.ContextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * The bundled colour filters: the asset folder "filter" (one folder per filter, with an
 * icon.png) is copied to <recorder cache>/media/filter, where the recorder and editor read it.
 */
public final class Common {

    private static final String FILTER_DIR = "filter";

    private Common() {
    }

    private static File getMediaDir(Context context) {
        return new File(StorageUtils.getCacheDirectory(context), "media");
    }

    /**
     * Copies the asset filters once; files already there are kept.
     */
    public static synchronized void copyAll(Context context) {
        try {
            copyAssets(context.getAssets(), FILTER_DIR, new File(getMediaDir(context), FILTER_DIR));
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    private static void copyAssets(AssetManager assets, String assetPath, File target) throws Exception {
        String[] children = assets.list(assetPath);
        if (children != null && children.length > 0) {
            if (!target.isDirectory() && !target.mkdirs()) {
                return;
            }
            for (String child : children) {
                copyAssets(assets, assetPath + "/" + child, new File(target, child));
            }
            return;
        }
        if (target.exists()) {
            return;
        }
        try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * The paths of the copied filter folders, sorted by name; empty when none were copied.
     */
    public static List<String> getColorFilterList() {
        List<String> result = new ArrayList<>();
        File dir = new File(getMediaDir(ContextUtil.getContext()), FILTER_DIR);
        String[] names = dir.list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                File filter = new File(dir, name);
                if (filter.isDirectory()) {
                    result.add(filter.getAbsolutePath());
                }
            }
        }
        return result;
    }
}
