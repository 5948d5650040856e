/*
 * Converts the first audio track of a file to a WAV. The extractor feeds compressed samples to a
 * MediaCodec decoder, and each decoded PCM buffer is appended after a 44-byte placeholder. Once
 * the end-of-stream buffer arrives, the real header, with the final size and format, is written
 * over the placeholder. The one shared instance from getInstance keeps no fields, and the callback
 * is called on the calling thread. On any failure the partial output file is deleted before
 * decodeFail.
 */
package com.evnotec.xiaomaiquan.moudle.publish.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.idonans.lang.Singleton;
import com.evnotec.xiaomaiquan.moudle.publish.listener.DecodeOperateInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import timber.log.Timber;

/**
 * Decodes the audio track of a music file (mp3, aac...) to a 16-bit PCM WAV with the platform
 * MediaExtractor/MediaCodec, on the calling thread.
 */
public class DecodeEngine {

    /**
     * Each dequeue waits at most 10 ms, so the loop alternates between feeding input and draining
     * output instead of blocking on either.
     */
    private static final long TIMEOUT_US = 10000L;

    private static final Singleton<DecodeEngine> sInstance = new Singleton<DecodeEngine>() {
        @Override
        protected DecodeEngine create() {
            return new DecodeEngine();
        }
    };

    public static DecodeEngine getInstance() {
        return sInstance.get();
    }

    private DecodeEngine() {
    }

    /**
     * Reports progress 0..100 (by presentation time), then decodeSuccess or decodeFail.
     */
    public void convertMusicFileToWaveFile(String musicFilePath, String waveFilePath, DecodeOperateInterface callback) {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try (RandomAccessFile out = new RandomAccessFile(waveFilePath, "rw")) {
            extractor.setDataSource(musicFilePath);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                // Only the first track whose MIME type starts with audio/ is selected; the other
                // tracks are never read.
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = trackFormat;
                    break;
                }
            }
            if (format == null) {
                throw new IllegalArgumentException("no audio track in " + musicFilePath);
            }
            // Without a duration key, progress stays at 0 for the whole decode.
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            // Truncates any older file at this path before the placeholder is written, so old
            // bytes cannot follow the new data.
            out.setLength(0);
            out.write(new byte[44]);
            long dataSize = 0;
            int lastProgress = -1;
            boolean inputDone = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer inBuffer = codec.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(inBuffer, 0);
                        if (size < 0) {
                            // An empty buffer flagged end-of-stream tells the decoder that no
                            // input remains; output is still drained until a buffer carries the
                            // same flag back.
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // The sample time is passed on as the presentation time, which later
                            // drives the progress value.
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // The decoder may report its actual output format only after it starts; that rate
                // and channel count replace the container's values for the header.
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (outIndex >= 0) {
                    ByteBuffer outBuffer = codec.getOutputBuffer(outIndex);
                    // Exactly info.size bytes are copied from info.offset, and only then is the
                    // buffer released, since the decoder reuses it.
                    byte[] pcm = new byte[info.size];
                    outBuffer.position(info.offset);
                    outBuffer.get(pcm);
                    out.write(pcm);
                    dataSize += pcm.length;
                    codec.releaseOutputBuffer(outIndex, false);
                    // Progress is presentation time over duration, capped at 100: 3 s into a 12 s
                    // track gives 25. The callback fires only when the value changes.
                    int progress = durationUs > 0 ? (int) Math.min(100, info.presentationTimeUs * 100 / durationUs) : 0;
                    if (progress != lastProgress && callback != null) {
                        lastProgress = progress;
                        callback.updateDecodeProgress(progress);
                    }
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            // The header can only be built now, when the data size is known after the last buffer;
            // it overwrites the 44 zero bytes at the start of the file.
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            AudioEditUtil.writeWavHeader(header, sampleRate, channels, dataSize);
            out.seek(0);
            out.write(header.toByteArray());
            if (callback != null) {
                callback.decodeSuccess();
            }
        } catch (Throwable e) {
            Timber.e(e);
            // The partly written file is removed so that no incomplete WAV is left at the output
            // path.
            new File(waveFilePath).delete();
            if (callback != null) {
                callback.decodeFail();
            }
        } finally {
            if (codec != null) {
                try {
                    // A failure of stop is only logged, so release still runs afterwards.
                    codec.stop();
                } catch (Throwable e) {
                    Timber.v(e, "codec stop");
                }
                codec.release();
            }
            extractor.release();
        }
    }
}
