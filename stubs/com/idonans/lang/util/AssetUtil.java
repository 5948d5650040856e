// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang.util;

import androidx.annotation.Nullable;

import com.idonans.lang.AbortSignal;
import com.idonans.lang.Progress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {

    private AssetUtil() {
    }

    /**
     * The whole content of an asset file.
     */
    public static byte[] readAll(String assetPath, @Nullable AbortSignal abortSignal, @Nullable Progress progress) throws IOException {
        InputStream in = null;
        try {
            in = ContextUtil.getContext().getAssets().open(assetPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtil.copy(in, out, in.available(), abortSignal, progress);
            return out.toByteArray();
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

}
