/*
 * Stores a TransCallback for the recorder screen together with an application context taken from
 * whatever Context init receives. release() clears both fields, so setTransCallback has to be
 * called again before a later use.
 */
package com.evnotec.xiaomaiquan.moudle.publish.util;

import android.content.Context;

import com.evnotec.xiaomaiquan.moudle.publish.bean.MediaInfo;

import java.util.List;

/**
 * Holds the recorder screen's transcoding callback; release() drops it and the context.
 */
public class Transcoder {

    public interface TransCallback {
        void onProgress(int progress);

        void onComplete(List<MediaInfo> list);

        void onError(Throwable throwable, int errorCode);

        void onCancelComplete();
    }

    private Context mContext;
    private TransCallback mTransCallback;

    public void init(Context context) {
        // getApplicationContext lives as long as the app, so keeping it in a field does not hold
        // on to the Activity that was passed in.
        mContext = context.getApplicationContext();
    }

    public void setTransCallback(TransCallback callback) {
        mTransCallback = callback;
    }

    public void release() {
        mTransCallback = null;
        mContext = null;
    }
}
