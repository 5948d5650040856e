package com.evnotec.xiaomaiquan.utils.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.bean.LocalImage;
import com.idonans.lang.util.IOUtil;

public class UriFileUtils {

    /**
     * The file path of a file: uri (or a bare path), or the DATA column of a content: uri; null
     * when there is none.
     */
    @Nullable
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
            return null;
        } finally {
            IOUtil.closeQuietly(cursor);
        }
    }

    /**
     * The image's path with its pixel size (read from the file header); null without a path.
     */
    @Nullable
    public static LocalImage getLocalImage(Context context, Uri uri) {
        String path = getRealFilePathFromUri(context, uri);
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new LocalImage(path, options.outWidth, options.outHeight);
    }
}
