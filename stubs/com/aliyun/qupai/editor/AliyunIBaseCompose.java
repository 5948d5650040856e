// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.qupai.editor;

import android.content.Context;

public interface AliyunIBaseCompose {
    int init(Context context);

    /** Composes the project file at configPath into outputPath; 0 when started. */
    int compose(String configPath, String outputPath, AliyunIComposeCallBack callback);

    /** Stops a running compose; its callbacks then no longer come. */
    void release();
}
