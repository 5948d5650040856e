// Plain stand-in for ExoPlayer 2.10/2.11 (a media player that can't be had here): plays no sound and draws nothing.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;

import okhttp3.OkHttpClient;

/** The stand-in player reads no data over it; see SimpleExoPlayer. */
public final class OkHttpDataSourceFactory implements DataSource.Factory {

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent) {
    }
}
