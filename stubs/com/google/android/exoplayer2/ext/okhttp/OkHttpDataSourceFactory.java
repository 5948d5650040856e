// Plain stand-in for ExoPlayer 2.10/2.11 (a media player that can't be had here): plays no sound and draws nothing.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;

import okhttp3.OkHttpClient;

public final class OkHttpDataSourceFactory implements DataSource.Factory {

    private final OkHttpClient mClient;
    private final String mUserAgent;

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent) {
        mClient = client;
        mUserAgent = userAgent;
    }
}
