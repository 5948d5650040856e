/*
 * Compresses and decompresses byte arrays in memory with the zlib deflate format from
 * java.util.zip. On any failure each method logs the error and returns its input unchanged. A
 * caller therefore cannot tell from the result alone whether the data was converted.
 */
package com.evnotec.xiaomaiquan.im;

import com.idonans.lang.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import timber.log.Timber;

/**
 * 压缩和解压缩
 */
public final class ZipUtil {

    /**
     * A null input throws at input.length, is caught, and null is returned.
     */
    public static byte[] deflate(byte[] input) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DeflaterOutputStream deflaterOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream(input.length);
            deflaterOutputStream = new DeflaterOutputStream(byteArrayOutputStream);
            deflaterOutputStream.write(input);
            // Closing the deflater before toByteArray finishes the compressed stream; reading the
            // buffer earlier would return truncated output. The closes in finally matter only on
            // the failure path.
            deflaterOutputStream.close();
            return byteArrayOutputStream.toByteArray();
        } catch (Throwable e) {
            Timber.e(e);
            return input;
        } finally {
            IOUtil.closeQuietly(deflaterOutputStream);
            IOUtil.closeQuietly(byteArrayOutputStream);
        }
    }

    public static byte[] inflate(byte[] input) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        InflaterOutputStream inflaterOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream(input.length);
            inflaterOutputStream = new InflaterOutputStream(byteArrayOutputStream);
            // Input that is not valid deflate data throws here, and the original bytes are
            // returned.
            inflaterOutputStream.write(input);
            inflaterOutputStream.close();
            return byteArrayOutputStream.toByteArray();
        } catch (Throwable e) {
            Timber.e(e);
        } finally {
            IOUtil.closeQuietly(inflaterOutputStream);
            IOUtil.closeQuietly(byteArrayOutputStream);
        }
        return input;
    }
}
