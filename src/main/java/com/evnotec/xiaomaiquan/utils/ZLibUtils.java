/*
 * Inflates one whole zlib stream into a byte array with java.util.zip.Inflater, reading through an
 * 8 KB buffer until the stream ends.
 */
package com.evnotec.xiaomaiquan.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ZLibUtils {

    /**
     * Inflates zlib data; IllegalArgumentException for data that is not whole zlib data.
     */
    public static byte[] decompress(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        // Twice the input length is only a starting capacity; the stream grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // No output while the inflater wants more input or a preset dictionary means the
                // data stops short; without this check the loop would spin forever.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IllegalArgumentException("truncated zlib data");
                }
                out.write(buffer, 0, count);
            }
        } catch (DataFormatException e) {
            throw new IllegalArgumentException(e);
        } finally {
            // Frees the inflater's native memory on success and on failure alike.
            inflater.end();
        }
        return out.toByteArray();
    }
}
