// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang.util;

import androidx.annotation.Nullable;

import com.idonans.lang.AbortSignal;
import com.idonans.lang.Progress;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

    private IOUtil() {
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    /**
     * Copies from into to (replacing its content). The progress, if given, gets the byte total
     * and the bytes copied so far; the abort signal is checked between blocks.
     */
    public static void copy(File from, File to, @Nullable AbortSignal abortSignal, @Nullable Progress progress) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            copy(in, out, from.length(), abortSignal, progress);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    static void copy(InputStream in, OutputStream out, long total, @Nullable AbortSignal abortSignal, @Nullable Progress progress) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        long current = 0;
        if (progress != null) {
            progress.set(total, 0);
        }
        int read;
        while ((read = in.read(buffer)) != -1) {
            AbortUtil.throwIfAbort(abortSignal);
            out.write(buffer, 0, read);
            current += read;
            if (progress != null) {
                progress.set(Math.max(total, current), current);
            }
        }
        out.flush();
    }

}
