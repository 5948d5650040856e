// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
// Composing checks that every clip's file is there (one progress step per clip, on the main looper)
// and writes the output as a copy of the first video clip's file; a project of images only gets an
// MP4 without frames that tells the project's length and output size. No frames are encoded.
package com.aliyun.qupai.editor.impl;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.qupai.editor.AliyunIComposeCallBack;
import com.aliyun.svideo.sdk.external.struct.common.AliyunClip;
import com.aliyun.svideo.sdk.external.struct.common.StandInProject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

final class StandInComposer {

    static final int ERROR_COMPOSE = -1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mGeneration;

    int compose(String configPath, String outputPath, AliyunIComposeCallBack callback) {
        int generation = ++mGeneration;
        mHandler.post(() -> step(generation, configPath, new File(outputPath), callback, 0));
        return 0;
    }

    void cancel() {
        mGeneration++;
    }

    private void step(int generation, String configPath, File output, AliyunIComposeCallBack callback, int index) {
        if (generation != mGeneration) {
            output.delete();
            return;
        }
        try {
            StandInProject project = StandInProject.read(configPath);
            List<AliyunClip> clips = project.getClips();
            if (clips.isEmpty()) {
                throw new IOException("project has no clips");
            }
            if (index < clips.size()) {
                if (!new File(clips.get(index).getSource()).isFile()) {
                    throw new IOException("missing clip " + clips.get(index).getSource());
                }
                callback.onComposeProgress((index + 1) * 100 / (clips.size() + 1));
                mHandler.post(() -> step(generation, configPath, output, callback, index + 1));
                return;
            }
            int first = 0;
            while (first < clips.size() && project.isImage(first)) {
                first++;
            }
            File dir = output.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            if (first < clips.size()) {
                Files.copy(new File(clips.get(first).getSource()).toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                writeFramelessMp4(output, project.durationMs(), project.getOutputWidth(), project.getOutputHeight());
            }
            callback.onComposeProgress(100);
            callback.onComposeCompleted();
        } catch (IOException e) {
            output.delete();
            callback.onComposeError(ERROR_COMPOSE);
        }
    }

    /** ftyp, then moov with mvhd (length in ms) and one track's tkhd (width, height); no media. */
    private static void writeFramelessMp4(File to, long durationMs, int width, int height) throws IOException {
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        ByteBuffer b = ByteBuffer.allocate(20 + 8 + 108 + 8 + 92);
        b.putInt(20).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isom".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8 + 108 + 8 + 92).put("moov".getBytes(StandardCharsets.US_ASCII));
        b.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) durationMs)
                .putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        for (int m : matrix) {
            b.putInt(m);
        }
        b.put(new byte[24]).putInt(2);
        b.putInt(8 + 92).put("trak".getBytes(StandardCharsets.US_ASCII));
        b.putInt(92).put("tkhd".getBytes(StandardCharsets.US_ASCII)).putInt(3).putInt(0).putInt(0).putInt(1).putInt(0).putInt((int) durationMs)
                .put(new byte[16]);
        for (int m : matrix) {
            b.putInt(m);
        }
        b.putInt(width << 16).putInt(height << 16);
        try (OutputStream out = new FileOutputStream(to)) {
            out.write(b.array());
        }
    }
}
