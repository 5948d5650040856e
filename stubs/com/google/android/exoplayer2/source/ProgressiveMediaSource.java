// Plain stand-in for ExoPlayer 2.10/2.11 (a media player that can't be had here): plays no sound and draws nothing.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.List;

public final class ProgressiveMediaSource implements MediaSource {

    private final Uri mUri;

    private ProgressiveMediaSource(Uri uri) {
        mUri = uri;
    }

    @Override
    public List<Uri> standInUris() {
        return Collections.singletonList(mUri);
    }

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri);
        }
    }
}
