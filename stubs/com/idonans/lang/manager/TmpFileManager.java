// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang.manager;

import androidx.annotation.Nullable;

import com.idonans.lang.Singleton;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.FileUtil;

import java.io.File;

import timber.log.Timber;

/**
 * Creates new empty files in a tmp dir under the app cache dir.
 */
public class TmpFileManager {

    private static final Singleton<TmpFileManager> INSTANCE = new Singleton<TmpFileManager>() {
        @Override
        protected TmpFileManager create() {
            return new TmpFileManager();
        }
    };

    public static TmpFileManager getInstance() {
        return INSTANCE.get();
    }

    private TmpFileManager() {
    }

    /**
     * Returns null when the file cannot be created.
     */
    @Nullable
    public File createNewTmpFileQuietly(@Nullable String prefix, @Nullable String suffix) {
        try {
            File dir = new File(ContextUtil.getContext().getCacheDir(), "idonans_tmp_files");
            if (!FileUtil.createDir(dir)) {
                return null;
            }
            return File.createTempFile(prefix == null ? "tmp_" : "tmp_" + prefix, suffix, dir);
        } catch (Throwable e) {
            Timber.e(e);
            return null;
        }
    }

}
