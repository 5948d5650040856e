// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.qupai.editor.impl;

import android.content.Context;

import com.aliyun.qupai.editor.AliyunIBaseCompose;
import com.aliyun.qupai.editor.AliyunIComposeCallBack;

public class AliyunComposeFactory {

    public static AliyunIBaseCompose createAliyunVodCompose() {
        StandInComposer composer = new StandInComposer();
        return new AliyunIBaseCompose() {
            @Override
            public int init(Context context) {
                return 0;
            }

            @Override
            public int compose(String configPath, String outputPath, AliyunIComposeCallBack callback) {
                // Unlike the real SDK, which encodes video, this copies the first video clip's
                // file.
                return composer.compose(configPath, outputPath, callback);
            }

            @Override
            public void release() {
                composer.cancel();
            }
        };
    }
}
