// Plain stand-in for ExoPlayer 2.10/2.11 (a media player that can't be had here): plays no sound and draws nothing.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class ConcatenatingMediaSource implements MediaSource {

    private final List<MediaSource> mSources = new ArrayList<>();

    public ConcatenatingMediaSource() {
    }

    public synchronized void addMediaSource(MediaSource source) {
        mSources.add(source);
    }

    @Override
    public synchronized List<Uri> standInUris() {
        List<Uri> uris = new ArrayList<>();
        for (MediaSource source : mSources) {
            uris.addAll(source.standInUris());
        }
        return uris;
    }
}
