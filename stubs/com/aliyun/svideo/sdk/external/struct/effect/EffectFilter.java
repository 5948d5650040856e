// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.svideo.sdk.external.struct.effect;

import java.io.File;

/** A filter folder; its name is the folder's name. */
public class EffectFilter {

    private final String mPath;

    public EffectFilter(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    public String getName() {
        return mPath == null ? null : new File(mPath).getName();
    }
}
