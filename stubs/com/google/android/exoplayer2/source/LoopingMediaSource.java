// Plain stand-in for ExoPlayer 2.10/2.11 (a media player that can't be had here): plays no sound and draws nothing.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.List;

/** Repeats its child without end; the player sees it with instanceof. */
public final class LoopingMediaSource implements MediaSource {

    private final MediaSource mChild;

    public LoopingMediaSource(MediaSource child) {
        mChild = child;
    }

    @Override
    public List<Uri> standInUris() {
        return mChild.standInUris();
    }
}
