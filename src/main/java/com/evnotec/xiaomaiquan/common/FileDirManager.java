/*
 * Resolves and creates the app's cache folders, saves bitmaps as JPEG, deletes file trees, copies
 * asset files to disk and extracts zip archives. A single eager instance serves the instance
 * methods, while the asset copy and unzip helpers are static. Most folder getters create the
 * folder if needed, add a .nomedia marker to it and return its absolute path, or an empty string
 * when the folder cannot be made. unZip scans a folder for .zip files and passes each one not yet
 * extracted to UnZipFolder, which writes the archive's entries beneath the target folder.
 */
package com.evnotec.xiaomaiquan.common;

import android.graphics.Bitmap;
import android.os.Environment;

import com.aliyun.common.utils.StorageUtils;
import com.evnotec.xiaomaiquan.KQApplication;
import com.evnotec.xiaomaiquan.moudle.publish.util.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileDirManager {

    private FileDirManager() {
    }

    /**
     * Created when the class loads, so getInstance needs no locking and returns this same object
     * every time.
     */
    private static FileDirManager INSTANCE = new FileDirManager();

    public static FileDirManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds an empty .nomedia file to the given folder so the media scanner skips it. An existing
     * marker is left as it is, and a failure to create it is only printed.
     */
    private void createUnScanFile(String parent) {
        File file = new File(parent, ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getVideoCacheDir() {
        File file = KQApplication.getApp().getExternalFilesDir("video");
        // exists is checked first so a folder that is already there is reused; mkdir creates only
        // this last level of the path.
        if (file.exists() || file.mkdir()) {
            createUnScanFile(file.getAbsolutePath());
            return file.getAbsolutePath();
        } else {
            return "";
        }
    }

    public String getApkCacheDir() {
        File file = KQApplication.getApp().getExternalFilesDir("apk");
        if (file.exists() || file.mkdir()) {
            createUnScanFile(file.getAbsolutePath());
            return file.getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * 发布页背景音乐
     */
    public String getMusicCacheDir() {
        File file = KQApplication.getApp().getExternalFilesDir("publish_music");
        if (file.exists() || file.mkdir()) {
            createUnScanFile(file.getAbsolutePath());
            return file.getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * Runs Common.copyAll on every call before the media_filter folder is resolved. Unlike the
     * other getters, it also returns an empty string when getExternalFilesDir yields null.
     */
    public String getMediaFilterCacheDir() {
        //开始拷贝
        Common.copyAll(KQApplication.getApp());

        String config = StorageUtils.getCacheDirectory(KQApplication.getApp()).getAbsolutePath() + File.separator + "media" + File.separator;
        File filterDir = new File(new File(config), "filter");
        filterDir.list();


        File file = KQApplication.getApp().getExternalFilesDir("media_filter");
        if (file != null && (file.exists() || file.mkdir())) {
            createUnScanFile(file.getAbsolutePath());
            return file.getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * Builds a named folder directly under the shared external storage root rather than in the
     * app-specific area. It returns null on failure instead of an empty string, and adds no
     * .nomedia marker, so its images stay visible to the media scanner.
     */
    public String getImageCacheDir() {
        String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
        File fileDir = new File(sdCard, "\u6269\u804a\u76f8\u518c");
        if (!fileDir.exists()) {
            if (!fileDir.mkdir()) {
                return null;
            }
        }
        return fileDir.getAbsolutePath();
    }

    /**
     * Creates the whole folder chain with mkdirs, then writes the bitmap as JPEG at quality 100.
     * With a null bitmap nothing is written and the folder path itself is returned; any exception
     * yields null.
     */
    public String saveBitmap(Bitmap bitmap, String dir, String fileName) {
        try {
            FileOutputStream fout;
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            if (bitmap != null) {
                file = new File(dir, fileName);
                fout = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                fout.close();
            }
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes to the exact file given. A null bitmap skips the write but still returns the path,
     * while a null saveFile makes getPath throw, which the catch turns into null.
     */
    public String saveBitmap(Bitmap bitmap, File saveFile) {
        try {
            FileOutputStream fout;
            if (bitmap != null && saveFile != null) {
                fout = new FileOutputStream(saveFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                fout.close();
            }
            return saveFile.getPath();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 删除文件
     *
     * @param file 需要删除的文件
     * @return 删除成功返回true，否则返回false
     */
    public boolean deleteLocal(File file) {
        // Works depth-first: children are removed before their folder, because File.delete fails
        // on a folder that is not empty. Returns true whenever the file existed, even if a delete
        // call returned false.
        if (file.exists()) { // 如果文件本身就是目录 ，就要删除目录下的文件
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteLocal(files[i]);
                }
            }
            file.delete();

            return true;
        } else {
            return false;
        }
    }

    public String getBaseDataDir() {
        // Goes through getPath and a new File, which ends at the same kind of app-specific
        // location the other getters use directly.
        String temp = KQApplication.getApp().getExternalFilesDir("xmqdata").getPath();
        File file = new File(temp);
        if (file.exists() || file.mkdir()) {
            createUnScanFile(file.getAbsolutePath());
            return file.getAbsolutePath();
        } else {
            return "";
        }
    }


    /**
     * H5
     */
    public String getHybirdDir() {
        File file = KQApplication.getApp().getExternalFilesDir("hybird");
        if (file.exists() || file.mkdir()) {
            createUnScanFile(file.getAbsolutePath());
            return file.getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * 从assert文件夹中复制文件到本地
     */
    public static void getAssertFileToLocal(String fromPath, String toPath) throws IOException {
        // Copies each direct entry of an asset folder into toPath without going into subfolders.
        // Files already present locally are kept, so changed assets are not copied again. An empty
        // listing copies nothing.
        String[] list = KQApplication.getApp().getAssets().list(fromPath);
        if (list.length > 0) {// 目录下有文件时才复制
            for (String fileName : list) {
                File localFile = new File(toPath, fileName);
                String resPath = fromPath + "/" + fileName;
                boolean exists = localFile.exists();
                if (!exists) {
                    InputStream inputStream = KQApplication.getApp().getAssets().open(resPath);
                    OutputStream localOutputStream = new FileOutputStream(localFile);
                    try {
                        byte[] buffer = new byte[8192];
                        // The loop stops on a read of 0 or -1. The finally block closes both
                        // streams even when a write fails.
                        int len = inputStream.read(buffer);
                        while (len > 0) {
                            localOutputStream.write(buffer, 0, len);
                            len = inputStream.read(buffer);
                        }
                    } finally {
                        inputStream.close();
                        localOutputStream.close();
                    }
                }
            }
        }
    }

    /**
     * 解压目录下的zip压缩文件
     *
     * @param targetDir 目标目录
     */
    public static void unZip(final String targetDir) throws Exception {
        //循环判断是否有zip 文件,有就解压
        File filter = new File(targetDir);
        // Only names ending in .zip are taken, and the match is case-sensitive.
        File[] files = filter.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name != null && name.endsWith(".zip");
            }
        });
        for (File file : files) {
            int len = file.getAbsolutePath().length();
            // Drops the four characters of ".zip" to find the expected output; for /data/a.zip it
            // checks /data/a, and if that path exists the archive is skipped.
            File tempf = new File(file.getAbsolutePath().substring(0, len - 4));
            if (!tempf.exists()) {
                // Extracts into targetDir itself, so the skip check only works when the archive
                // holds a top-level folder named after the archive.
                UnZipFolder(file.getAbsolutePath(), targetDir);
            }
        }
    }

    /**
     * 解压指定的zip文件到指定的目录
     *
     * @param zipFileString 指定的zip文件路径, 全路径.zip
     * @param outPathString 要解压到的路径
     */
    private static void UnZipFolder(String zipFileString,
                                    String outPathString) throws Exception {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(
                zipFileString));
        try {
        ZipEntry zipEntry;
        String szName = "";
        // entries must stay inside the output directory
        String outCanonical = new File(outPathString).getCanonicalPath() + File.separator;

        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {

                // strip the trailing separator
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(outPathString + File.separator + szName);
                // Adding the separator lets the output folder itself pass, and keeps a sibling
                // folder such as out2 from matching out.
                if (!(folder.getCanonicalPath() + File.separator).startsWith(outCanonical)) {
                    continue;
                }
                folder.mkdirs();

            } else {

                File file = new File(outPathString + File.separator + szName);
                // Entries whose resolved path falls outside the output folder are skipped without
                // any report.
                if (!file.getCanonicalPath().startsWith(outCanonical)) {
                    continue;
                }
                // Parents are created here because an archive may list a file before its folder
                // entry, or without one.
                file.getParentFile().mkdirs();
                file.createNewFile();
                // get the output stream of the file
                FileOutputStream out = new FileOutputStream(file);
                try {
                int len;
                byte[] buffer = new byte[1024];
                // read (len) bytes into buffer
                while ((len = inZip.read(buffer)) != -1) {
                    // write (len) byte from buffer at the position 0
                    out.write(buffer, 0, len);
                    out.flush();
                }
                } finally {
                    out.close();
                }
            }
        }
        } finally {
            // Closes the archive stream even when an entry fails partway through extraction.
            inZip.close();
        }
    }
}
