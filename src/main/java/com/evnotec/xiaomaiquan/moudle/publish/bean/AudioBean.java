/*
 * Holds a WAV file's path and PCM layout; createAudioFromFile fills it by walking the file's chunk
 * headers. AudioEditUtil reads dataOffset and dataSize to load the samples, and it writes these
 * fields back when it describes a mixed output. The format fields keep their defaults of 1
 * channel, 44100 Hz and 16 bits if no "fmt " chunk comes before "data".
 */
package com.evnotec.xiaomaiquan.moudle.publish.bean;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A PCM WAV file: its path and the format read from its header (16-bit samples expected).
 */
public class AudioBean {

    private String path;
    public int channels = 1;
    public int sampleRate = 44100;
    public int bitsPerSample = 16;
    /** where the sample data starts in the file, and its length in bytes */
    public long dataOffset;
    public long dataSize;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Reads the "fmt " and "data" chunks of a RIFF/WAVE file.
     */
    public static AudioBean createAudioFromFile(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[12];
            raf.readFully(header);
            // The first 12 bytes must read RIFF at offset 0 and WAVE at offset 8; bytes 4..7, the
            // RIFF size, are ignored.
            if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
                throw new IOException("not a wav file: " + file);
            }
            AudioBean bean = new AudioBean();
            bean.path = file.getAbsolutePath();
            byte[] chunk = new byte[8];
            // Each chunk starts with a 4-byte id and a 4-byte little-endian size; the loop stops
            // when fewer than 8 bytes remain, and a file ending before any data chunk ends in the
            // exception below.
            while (raf.getFilePointer() + 8 <= raf.length()) {
                raf.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = readLE(chunk, 4, 4);
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[16];
                    raf.readFully(fmt);
                    bean.channels = (int) readLE(fmt, 2, 2);
                    bean.sampleRate = (int) readLE(fmt, 4, 4);
                    bean.bitsPerSample = (int) readLE(fmt, 14, 2);
                    // Skips the fmt bytes beyond the 16 already read, plus the pad byte RIFF adds
                    // after odd-sized chunks: size 18 skips 2, and size 17 skips 1 + 1 = 2.
                    raf.seek(raf.getFilePointer() + size - 16 + (size & 1));
                } else if ("data".equals(id)) {
                    bean.dataOffset = raf.getFilePointer();
                    // Clamped so that a size field larger than the rest of the file cannot make
                    // later reads run past its end.
                    bean.dataSize = Math.min(size, raf.length() - bean.dataOffset);
                    return bean;
                } else {
                    raf.seek(raf.getFilePointer() + size + (size & 1));
                }
            }
            throw new IOException("no data chunk in " + file);
        }
    }

    private static long readLE(byte[] bytes, int offset, int length) {
        long value = 0;
        // The highest byte is taken first and each step shifts it up, so the bytes 44 AC 00 00
        // give 0x0000AC44 = 44100.
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }
}
