/*
 * Plays one audio URL at a time through a single lazily created ExoPlayer that the app reaches
 * through getInstance. playMusic builds the player on first use, or after releasePlayer has freed
 * it, and prepares it with a new looping source on each call. releasePlayer stops and frees the
 * player, while pause and resume only toggle play-when-ready. musicUrl records the URL last
 * played, or is empty after a release.
 */
package com.evnotec.xiaomaiquan.moudle.publish.music;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.evnotec.xiaomaiquan.KQApplication;

public class SingleMusicPlayer
{


    private SimpleExoPlayer mPlayer;
    private String musicUrl = "";
    private static SingleMusicPlayer sInstance;


    /**
     * The instance is created on the first call and then kept in a static field for the life of
     * the process.
     */
    public static SingleMusicPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new SingleMusicPlayer();
        }
        return sInstance;
    }


    public void playMusic(String musicUrl) {



        if (!TextUtils.isEmpty(musicUrl)) {


            this.musicUrl = musicUrl;

            // A released player is null, so the next call builds a fresh one.
            if (mPlayer == null) {
                mPlayer = getPlayer();
            }

            mPlayer.setPlayWhenReady(true);

            mPlayer.prepare(getDataSource(musicUrl));

        }else {
            // An empty URL only clears musicUrl and leaves any current playback untouched.
            this.musicUrl = "";
        }
    }
    public void releasePlayer() {
        musicUrl = "";
        if (null != mPlayer) {
            mPlayer.setPlayWhenReady(false);
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void pause() {

        if (null != mPlayer) {
            mPlayer.setPlayWhenReady(false);
        }
    }
    public void resume() {

        if (null != mPlayer) {
            mPlayer.setPlayWhenReady(true);
        }
    }

    public String getMusicUrl() {
        return musicUrl;
    }


    public SimpleExoPlayer getPlayer() {

        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(KQApplication.getApp(), new DefaultTrackSelector());
        // Repeat-all makes a preview loop until it is paused or released.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        return player;
    }


    public ConcatenatingMediaSource getDataSource(String url) {

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(KQApplication.getApp().getContext(), "audio/mpeg");

        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);

        ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource();
        concatenatingMediaSource.addMediaSource(factory.createMediaSource(Uri.parse(url)));

        return concatenatingMediaSource;
    }
}
