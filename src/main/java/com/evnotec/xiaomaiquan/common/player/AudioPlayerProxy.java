/*
 * Holds at most one ExoPlayer taken from AudioPlayerManager and wraps every call in a catch-all
 * that logs through Timber instead of throwing. pauseAudio and getAudioSession do nothing useful
 * until initAudioPlayerIfNeed has obtained a player, and releaseAudioPlayer gives it up.
 */
package com.evnotec.xiaomaiquan.common.player;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.SimpleExoPlayer;

import timber.log.Timber;

public class AudioPlayerProxy {

    @Nullable
    private SimpleExoPlayer mAudioPlayer;

    /**
     * When a player is already held and force is false, the source is not compared, so the
     * existing player is kept even for a different URL. An empty source releases the player and
     * leaves none.
     */
    public void initAudioPlayerIfNeed(String source, boolean force, boolean playWhenReady) {
        if(force) {
            releaseAudioPlayer();
        }

        if(TextUtils.isEmpty(source)){
            releaseAudioPlayer();
            return;
        }

        try {
            if (mAudioPlayer == null) {
                mAudioPlayer = AudioPlayerManager.getInstance().getPlayer(source);
            }
            if (mAudioPlayer != null) {
                // A preloaded player arrives paused and a fresh one arrives playing, so this sets
                // the requested state in either case.
                mAudioPlayer.setPlayWhenReady(playWhenReady);
            }
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    public void releaseAudioPlayer() {
        try {
            if(mAudioPlayer != null) {
                // Stopped before release, then nulled so the next init fetches a new player.
                mAudioPlayer.stop();
                mAudioPlayer.release();
                mAudioPlayer = null;
            }
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    public void pauseAudio() {
        try {
            if(mAudioPlayer != null) {
                mAudioPlayer.setPlayWhenReady(false);
            }
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    public int getAudioSession(){
        try {
            if(mAudioPlayer != null) {
                return mAudioPlayer.getAudioSessionId();
            }
        } catch (Throwable e) {
            Timber.e(e);
        }
        // -1 is returned when no player is held or the query throws.
        return -1;
    }
}
