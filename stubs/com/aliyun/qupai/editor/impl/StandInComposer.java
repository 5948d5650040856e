// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
// Composing checks that every clip's file is there (one progress step per clip, on the main looper)
// and writes the output as a copy of the first video clip's file (or of the first image when
// there is no video); no frames are encoded.
package com.aliyun.qupai.editor.impl;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.qupai.editor.AliyunIComposeCallBack;
import com.aliyun.svideo.sdk.external.struct.common.AliyunClip;
import com.aliyun.svideo.sdk.external.struct.common.StandInProject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
            List<AliyunClip> clips = StandInProject.read(configPath).getClips();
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
            StandInProject project = StandInProject.read(configPath);
            int first = 0;
            while (first < clips.size() && project.isImage(first)) {
                first++;
            }
            copy(new File(clips.get(first < clips.size() ? first : 0).getSource()), output);
            callback.onComposeProgress(100);
            callback.onComposeCompleted();
        } catch (IOException e) {
            output.delete();
            callback.onComposeError(ERROR_COMPOSE);
        }
    }

    private static void copy(File from, File to) throws IOException {
        File dir = to.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }
}
