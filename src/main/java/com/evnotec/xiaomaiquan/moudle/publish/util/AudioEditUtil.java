/*
 * Mixes two 16-bit PCM WAVs described by AudioBean into a new WAV. readSamples loads each data
 * chunk whole into memory, mix sums the two sample by sample, and writeWavHeader writes the
 * standard 44-byte header, which DecodeEngine also uses. out must already carry its path from
 * setPath; its format fields are overwritten to describe the file written.
 */
package com.evnotec.xiaomaiquan.moudle.publish.util;

import com.evnotec.xiaomaiquan.moudle.publish.bean.AudioBean;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import timber.log.Timber;

/**
 * Mixing of 16-bit PCM WAV files.
 */
public final class AudioEditUtil {

    private AudioEditUtil() {
    }

    /**
     * Writes to out a WAV in the format and of the length of the first audio: each sample is
     * first * volume1 + second * volume2 (clipped), the second starting startTimeMs into the first
     * and read at the first's sample rate and channel count (silence where it has ended). A
     * failure is logged and leaves out unwritten.
     */
    public static void mixAudioWithSame(AudioBean first, AudioBean second, AudioBean out, int startTimeMs, float volume1, float volume2) {
        try {
            mix(first, second, out, startTimeMs, volume1, volume2);
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    private static void mix(AudioBean first, AudioBean second, AudioBean out, int startTimeMs, float volume1, float volume2) throws IOException {
        short[] a = readSamples(first);
        short[] b = readSamples(second);
        int channels = Math.max(first.channels, 1);
        int secondChannels = Math.max(second.channels, 1);
        // The second audio's offset, counted in frames of the first: 1500 ms at 44100 Hz is 66150
        // frames.
        long startFrame = (long) startTimeMs * first.sampleRate / 1000;
        short[] mixed = new short[a.length];
        for (int i = 0; i < a.length; i++) {
            // i / channels is the frame of interleaved sample i; subtracting startFrame gives the
            // matching frame of the second audio, which is negative before the second audio
            // starts.
            long frame = i / channels - startFrame;
            float value = a[i] * volume1;
            if (frame >= 0) {
                // Converts the frame to the second audio's rate by rounding down, with no
                // interpolation: frame 44100 at 44100 Hz maps to frame 22050 of a 22050 Hz file.
                long secondFrame = frame * second.sampleRate / Math.max(first.sampleRate, 1);
                // Channels are matched by position and clamped to the second audio's last channel,
                // so a mono second audio feeds both stereo channels; an index past b.length adds
                // nothing.
                long index = secondFrame * secondChannels + Math.min(i % channels, secondChannels - 1);
                if (index < b.length) {
                    value += b[(int) index] * volume2;
                }
            }
            // The sum is clipped to the 16-bit range instead of letting the cast wrap around:
            // 40000 becomes 32767.
            mixed[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
        }
        out.channels = channels;
        out.sampleRate = first.sampleRate;
        out.bitsPerSample = 16;
        // The output's data starts right after the 44-byte header written below.
        out.dataOffset = 44;
        out.dataSize = mixed.length * 2L;
        try (OutputStream os = new FileOutputStream(out.getPath())) {
            writeWavHeader(os, out.sampleRate, channels, out.dataSize);
            ByteBuffer buffer = ByteBuffer.allocate(mixed.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            buffer.asShortBuffer().put(mixed);
            os.write(buffer.array());
        }
    }

    private static short[] readSamples(AudioBean audio) throws IOException {
        if (audio.bitsPerSample != 16) {
            throw new IOException("only 16-bit PCM is supported: " + audio.getPath());
        }
        // An odd byte count is rounded down to whole 16-bit samples before reading.
        byte[] data = new byte[(int) (audio.dataSize & ~1L)];
        try (RandomAccessFile raf = new RandomAccessFile(audio.getPath(), "r")) {
            raf.seek(audio.dataOffset);
            raf.readFully(data);
        }
        short[] samples = new short[data.length / 2];
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    /**
     * The 44-byte header of a 16-bit PCM WAV.
     */
    static void writeWavHeader(OutputStream os, int sampleRate, int channels, long dataSize) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 more header bytes plus the
        // data.
        header.put("RIFF".getBytes("US-ASCII")).putInt((int) (36 + dataSize)).put("WAVE".getBytes("US-ASCII"));
        header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        header.put("data".getBytes("US-ASCII")).putInt((int) dataSize);
        os.write(header.array());
    }
}
