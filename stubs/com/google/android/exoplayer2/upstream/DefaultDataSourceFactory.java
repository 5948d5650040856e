// Plain stand-in for ExoPlayer 2.10/2.11 (a media player that can't be had here): plays no sound and draws nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context mContext;
    private final String mUserAgent;
    private final DataSource.Factory mNetworkFactory;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        mContext = context.getApplicationContext();
        mUserAgent = userAgent;
        mNetworkFactory = null;
    }

    public DefaultDataSourceFactory(Context context, DataSource.Factory networkFactory) {
        mContext = context.getApplicationContext();
        mUserAgent = null;
        mNetworkFactory = networkFactory;
    }
}
