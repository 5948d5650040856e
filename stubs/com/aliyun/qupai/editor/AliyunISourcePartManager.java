// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.qupai.editor;

import com.aliyun.svideo.sdk.external.struct.common.AliyunClip;

import java.util.List;

public interface AliyunISourcePartManager {
    List<AliyunClip> getAllClips();
}
