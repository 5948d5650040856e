// Shared helper of the plain stand-ins for players, recorders and converters (not a library):
// reads the length of WAV and MP3 (Layer III) data and writes silent WAV and MP3 files of a given
// length. Media whose length can't be read here counts as standin.media.duration.ms (system
// property, default 15000) long.
package standin.media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SilentAudio {

    private static final int[] MPEG1_L3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_L3_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    private SilentAudio() {
    }

    public static long fallbackDurationMs() {
        return Long.getLong("standin.media.duration.ms", 15000L);
    }

    public static boolean isWav(byte[] b) {
        return b.length >= 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'A' && b[10] == 'V' && b[11] == 'E';
    }

    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Length in ms of WAV or MP3 data, or -1 when it is neither. */
    public static long durationMs(byte[] b) {
        return isWav(b) ? wavDurationMs(b) : mp3DurationMs(b);
    }

    private static int readLittleEndian(byte[] b, int i, int n) {
        int v = 0;
        for (int k = n - 1; k >= 0; k--) {
            v = (v << 8) | (b[i + k] & 0xff);
        }
        return v;
    }

    private static long wavDurationMs(byte[] b) {
        int byteRate = 0;
        for (int i = 12; i + 8 <= b.length; ) {
            String id = new String(b, i, 4);
            long size = readLittleEndian(b, i + 4, 4) & 0xffffffffL;
            if (id.equals("fmt ") && i + 20 <= b.length) {
                byteRate = readLittleEndian(b, i + 16, 4);
            } else if (id.equals("data") && byteRate > 0) {
                return Math.min(size, b.length - i - 8) * 1000 / byteRate;
            }
            i += 8 + size + (size & 1);
        }
        return -1;
    }

    private static long mp3DurationMs(byte[] b) {
        int i = 0;
        if (b.length >= 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f)) + ((b[5] & 0x10) != 0 ? 10 : 0);
        }
        long samples = 0;
        int rate = 0;
        while (i + 4 <= b.length) {
            int h = (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
            int version = (h >>> 19) & 3;
            int bitrateIndex = (h >>> 12) & 15;
            int rateIndex = (h >>> 10) & 3;
            if ((h & 0xffe00000) != 0xffe00000 || version == 1 || ((h >>> 17) & 3) != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                i++;
                continue;
            }
            int sampleRate = SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int bitrate = (version == 3 ? MPEG1_L3_KBPS : MPEG2_L3_KBPS)[bitrateIndex] * 1000;
            int samplesPerFrame = version == 3 ? 1152 : 576;
            samples += samplesPerFrame;
            rate = sampleRate;
            i += samplesPerFrame / 8 * bitrate / sampleRate + ((h >>> 9) & 1);
        }
        return rate == 0 ? -1 : samples * 1000 / rate;
    }

    public static void writeWav(File file, long ms, int sampleRate, int channels, int bitsPerSample) throws IOException {
        int blockAlign = channels * bitsPerSample / 8;
        int byteRate = sampleRate * blockAlign;
        long dataSize = ms * sampleRate / 1000 * blockAlign;
        byte[] header = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, header, 0, 4);
        putLittleEndian(header, 4, 36 + dataSize, 4);
        System.arraycopy("WAVEfmt ".getBytes(), 0, header, 8, 8);
        putLittleEndian(header, 16, 16, 4);
        putLittleEndian(header, 20, 1, 2);
        putLittleEndian(header, 22, channels, 2);
        putLittleEndian(header, 24, sampleRate, 4);
        putLittleEndian(header, 28, byteRate, 4);
        putLittleEndian(header, 32, blockAlign, 2);
        putLittleEndian(header, 34, bitsPerSample, 2);
        System.arraycopy("data".getBytes(), 0, header, 36, 4);
        putLittleEndian(header, 40, dataSize, 4);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(header);
            writeZeros(out, dataSize);
        }
    }

    /** Silent MPEG-1 Layer III, 44100 Hz mono, 32 kbit/s: frames of 1152 samples, 104 bytes each. */
    public static void writeMp3(File file, long ms) throws IOException {
        long frames = (ms * 44100 / 1000 + 1151) / 1152;
        byte[] frame = new byte[104];
        frame[0] = (byte) 0xff;
        frame[1] = (byte) 0xfb;
        frame[2] = (byte) 0x10;
        frame[3] = (byte) 0xc0;
        try (OutputStream out = new FileOutputStream(file)) {
            for (long k = 0; k < frames; k++) {
                out.write(frame);
            }
        }
    }

    private static void putLittleEndian(byte[] b, int i, long v, int n) {
        for (int k = 0; k < n; k++) {
            b[i + k] = (byte) (v >>> (8 * k));
        }
    }

    private static void writeZeros(OutputStream out, long count) throws IOException {
        byte[] zeros = new byte[8192];
        while (count > 0) {
            int n = (int) Math.min(zeros.length, count);
            out.write(zeros, 0, n);
            count -= n;
        }
    }
}
