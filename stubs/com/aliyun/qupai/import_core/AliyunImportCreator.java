// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
// The import writes the stand-in's project file (see StandInProject) under files/aliyun_project.
package com.aliyun.qupai.import_core;

import android.content.Context;

import com.aliyun.svideo.sdk.external.struct.common.AliyunClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.StandInProject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AliyunImportCreator {

    public static AliyunIImport getImportInstance(Context context) {
        File dir = new File(context.getFilesDir(), "aliyun_project");
        return new AliyunIImport() {
            private final List<AliyunClip> mClips = new ArrayList<>();
            private AliyunVideoParam mParam;

            @Override
            public void setVideoParam(AliyunVideoParam param) {
                mParam = param;
            }

            @Override
            public int addMediaClip(AliyunClip clip) {
                mClips.add(clip);
                return 0;
            }

            @Override
            public String generateProjectConfigure() {
                try {
                    dir.mkdirs();
                    File file = File.createTempFile("project", ".json", dir);
                    StandInProject.write(file, mParam, mClips);
                    return file.getAbsolutePath();
                } catch (IOException e) {
                    Timber.e(e, "generateProjectConfigure");
                    return null;
                }
            }

            @Override
            public void release() {
                mClips.clear();
            }
        };
    }
}
