// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.qupai.import_core;

import com.aliyun.svideo.sdk.external.struct.common.AliyunClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;

public interface AliyunIImport {
    void setVideoParam(AliyunVideoParam param);

    int addMediaClip(AliyunClip clip);

    /** Writes the project file and returns its path, or null when it can't be written. */
    String generateProjectConfigure();

    void release();
}
