// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;

import timber.log.Timber;

public class FileUtil {

    private FileUtil() {
    }

    /**
     * True when the dir exists afterwards.
     */
    public static boolean createDir(@Nullable File dir) {
        if (dir == null) {
            return false;
        }
        return dir.isDirectory() || dir.mkdirs() || dir.isDirectory();
    }

    /**
     * Creates the file and its parent dirs; true when the file exists afterwards.
     */
    public static boolean createNewFileQuietly(@Nullable File file) {
        if (file == null) {
            return false;
        }
        try {
            createDir(file.getParentFile());
            return file.createNewFile() || file.isFile();
        } catch (Throwable e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * Public pictures dir of this app (Pictures/<package name>), made if missing.
     */
    public static File getAppMediaDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                ContextUtil.getContext().getPackageName());
        createDir(dir);
        return dir;
    }

    /**
     * Lower-case extension without the dot, e.g. "jpg" for "/a/b.JPG?x=1"; empty when none.
     */
    public static String getFileExtensionFromUrl(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(extension)) {
            String path = url;
            int cut = path.indexOf('?');
            if (cut >= 0) {
                path = path.substring(0, cut);
            }
            int slash = path.lastIndexOf('/');
            int dot = path.lastIndexOf('.');
            extension = dot > slash ? path.substring(dot + 1) : "";
        }
        return extension.toLowerCase();
    }

    /**
     * A Uri other apps may open: a content Uri of CommonFileProvider (authority
     * "<package name>.idonans.fileprovider") from Android 7, else a file Uri.
     */
    public static Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = ContextUtil.getContext();
            return FileProvider.getUriForFile(context, context.getPackageName() + ".idonans.fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    public static void addGrantUriPermission(Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

}
