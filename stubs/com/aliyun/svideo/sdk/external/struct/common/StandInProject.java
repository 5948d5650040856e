// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
// Not SDK API: the stand-in's own project file (JSON), written by the import and read by the
// editor, composer and thumbnail fetcher. Clip times are in ms.
package com.aliyun.svideo.sdk.external.struct.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.media.SilentAudio;

public final class StandInProject {

    private final List<AliyunClip> mClips;
    private final int mOutputWidth;
    private final int mOutputHeight;

    private StandInProject(List<AliyunClip> clips, int outputWidth, int outputHeight) {
        mClips = clips;
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
    }

    public static void write(File file, AliyunVideoParam param, List<AliyunClip> clips) throws IOException {
        try {
            JSONArray array = new JSONArray();
            for (AliyunClip clip : clips) {
                JSONObject item = new JSONObject().put("source", clip.mSource);
                if (clip instanceof AliyunVideoClip) {
                    item.put("type", "video").put("startTime", ((AliyunVideoClip) clip).mStartTime)
                            .put("endTime", ((AliyunVideoClip) clip).mEndTime);
                } else {
                    item.put("type", "image").put("duration", ((AliyunImageClip) clip).mDuration);
                }
                array.put(item);
            }
            JSONObject json = new JSONObject().put("clips", array)
                    .put("outputWidth", param == null ? 0 : param.getOutputWidth())
                    .put("outputHeight", param == null ? 0 : param.getOutputHeight());
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static StandInProject read(String path) throws IOException {
        try {
            InputStream in = new FileInputStream(path);
            JSONObject json = new JSONObject(new String(SilentAudio.readAll(in), StandardCharsets.UTF_8));
            JSONArray array = json.getJSONArray("clips");
            List<AliyunClip> clips = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if ("video".equals(item.getString("type"))) {
                    clips.add(new AliyunVideoClip(item.getString("source"), item.getLong("startTime"),
                            item.getLong("endTime")));
                } else {
                    clips.add(new AliyunImageClip(item.getString("source"), item.getLong("duration")));
                }
            }
            return new StandInProject(Collections.unmodifiableList(clips), json.getInt("outputWidth"), json.getInt("outputHeight"));
        } catch (JSONException e) {
            throw new IOException("Not a project file: " + path, e);
        }
    }

    public List<AliyunClip> getClips() {
        return mClips;
    }

    public boolean isImage(int index) {
        return mClips.get(index) instanceof AliyunImageClip;
    }

    /** Start of clip index (or the end of the project past the last clip), in ms. */
    public long clipStartMs(int index) {
        long start = 0;
        for (int i = 0; i < index && i < mClips.size(); i++) {
            start += mClips.get(i).durationMs();
        }
        return start;
    }

    public long durationMs() {
        return clipStartMs(mClips.size());
    }

    public int getOutputWidth() {
        return mOutputWidth > 0 ? mOutputWidth : 720;
    }

    public int getOutputHeight() {
        return mOutputHeight > 0 ? mOutputHeight : 1280;
    }
}
