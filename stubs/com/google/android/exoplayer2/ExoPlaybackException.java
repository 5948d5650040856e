// Plain stand-in for ExoPlayer 2.10/2.11 (a media player that can't be had here): plays no sound and draws nothing.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
