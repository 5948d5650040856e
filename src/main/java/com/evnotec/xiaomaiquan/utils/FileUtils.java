/*
 * Resolves the app's storage root and provides helpers for renaming, folder creation, existence
 * checks, recursive deletion and copying of files. The root is "/kuoliao" under external storage
 * when that is mounted, and under the app cache directory otherwise. Both base paths are read once
 * when the class loads, so KQApplication.getApp() must already return the application at that
 * point.
 */
package com.evnotec.xiaomaiquan.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.idonans.lang.util.FileUtil;
import com.idonans.lang.util.IOUtil;
import com.evnotec.xiaomaiquan.KQApplication;

import java.io.File;

public class FileUtils {

    public static String sSdRootPath = Environment.getExternalStorageDirectory().getPath();
    public static String sDataRootPath = KQApplication.getApp().getCacheDir().getPath();

    public static final String SAVE_FOLDER = "/kuoliao";
    public static final String SAVE_AUDIO_FOLDER = "/audio";
    public static final String SAVE_LOG_FOLDER = "/log";

    /**
     * newName is used as a full path, not as a name inside the file's folder. The returned File
     * points at that path whatever renameTo reports.
     */
    public static File renameFile(File file, String newName) {
        File WaveFile = new File(newName);
        file.renameTo(WaveFile);

        return WaveFile;
    }

    /**
     * Returns true only when the folder was missing and mkdirs created it; a folder that already
     * exists gives false.
     */
    public static boolean confirmFolderExist(String folderPath) {
        File folder = new File(folderPath);
        boolean result = false;
        if (!folder.exists()) {
            result = folder.mkdirs();
        }
        return result;
    }

    public static boolean checkFileExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        final File file = new File(filePath);
        return file.exists();
    }

    public static void deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File f = new File(filePath);
        deleteFile(f);
    }

    /**
     * Children are removed first because a directory can only be deleted once it is empty.
     * listFiles may return null, and then only the directory itself is tried.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles != null) {
                for (File childFile : childFiles) {
                    deleteFile(childFile);
                }
            }
        }

        deleteFileSafely(file);
    }

    /**
     * Moves the file to a name made of the current time in milliseconds in the same parent folder,
     * then deletes that path. The returned value is the outcome of that delete.
     */
    public static boolean deleteFileSafely(File source) {
        if (source != null) {
            String tmpPath = source.getParent() + File.separator + System.currentTimeMillis();
            File tmp = new File(tmpPath);
            source.renameTo(tmp);
            return tmp.delete();
        }
        return false;
    }

    public static String getAudioEditStorageDirectory() {
        return getRootDirectory() + SAVE_AUDIO_FOLDER;
    }

    /**
     * Creates the destination file first, then copies into it; any Throwable is printed and
     * reported as false.
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        try {
            File src = new File(srcPath);
            File dst = new File(dstPath);
            FileUtil.createNewFileQuietly(dst);
            IOUtil.copy(src, dst, null, null);
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * For example, with storage mounted this returns the external storage path plus "/kuoliao";
     * getAudioEditStorageDirectory appends "/audio" to it.
     */
    public static String getRootDirectory() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return sSdRootPath + SAVE_FOLDER;
        } else {
            return sDataRootPath + SAVE_FOLDER;
        }
    }
}
