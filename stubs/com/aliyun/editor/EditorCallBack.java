// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.editor;

/** Times are in microseconds. */
public abstract class EditorCallBack {

    public int mNeedRenderCallback;

    public abstract void onEnd(int mediaFilterId);

    public abstract void onError(int errorCode);

    public abstract int onCustomRender(int textureId, int textureWidth, int textureHeight);

    public abstract int onTextureRender(int textureId, int textureWidth, int textureHeight);

    public abstract void onPlayProgress(long currentPlayTime, long currentStreamPlayTime);

    public abstract void onDataReady();
}
