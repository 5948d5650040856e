/*
 * Keeps one shared pool of ExoPlayer instances that are prepared ahead of time for an audio URL,
 * so a later request for the same URL can skip setup. preload builds a paused, looping player and
 * stores it under its URL. getPlayer hands out and removes that stored player, or builds a new
 * looping player that starts as soon as it is ready. Callers own any player returned, and
 * releasePreloaded frees only those still in the pool.
 */
package com.evnotec.xiaomaiquan.common.player;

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

import java.util.HashMap;

/**
 * 本类提供播放器预加载功能
 */
public class AudioPlayerManager {

    /**
     * Created eagerly, and the constructor is private, so getInstance always returns this one
     * instance and its pool.
     */
    private static final AudioPlayerManager sInstance = new AudioPlayerManager();
    /**
     * Keyed by URL. Each value is a prepared but paused player, and it leaves the map when
     * getPlayer hands it out or releasePreloaded releases it.
     */
    private HashMap<String, SimpleExoPlayer> mPreloadPlayers = new HashMap<>();

    private AudioPlayerManager() {
    }

    public static AudioPlayerManager getInstance(){
        return sInstance;
    }

    /**
     * 预加载播放器，预加载的播放器不会自动播放
     */
    public void preload(String url){
        // Empty URLs are ignored, and so are URLs already in the pool, so a second preload of the
        // same URL keeps the first player and creates no new one.
        if(TextUtils.isEmpty(url) || mPreloadPlayers.containsKey(url)) {
            return;
        }
        // create a player instance
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(KQApplication.getApp(),
                    new DefaultTrackSelector());

        // The second argument of this constructor is the user-agent string sent with HTTP
        // requests.
        DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(KQApplication.getApp().getContext(), "audio/mpeg");

        ConcatenatingMediaSource audioSource = new ConcatenatingMediaSource();
        audioSource.addMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(url)));

        // The player is prepared but paused, so buffering can begin now while playback waits for
        // the caller.
        player.setPlayWhenReady(false);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.prepare(audioSource);
        mPreloadPlayers.put(url, player);
    }

    /**
     * 获取一个播放器，优先取出预加载的播放器
     */
    public SimpleExoPlayer getPlayer(String url){
        // A pooled player comes back still paused from preload, so the caller decides when it
        // plays; removing it first means the same instance is never handed out twice.
        if(!TextUtils.isEmpty(url) && mPreloadPlayers.containsKey(url)) {
            SimpleExoPlayer player = mPreloadPlayers.get(url);
            mPreloadPlayers.remove(url);
            return player;
        }


        // create a player instance
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(KQApplication.getApp(),
                new DefaultTrackSelector());

        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(KQApplication.getApp().getContext(), "audio/mpeg");

        ConcatenatingMediaSource audioSource = new ConcatenatingMediaSource();
        audioSource.addMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(url)));

        // Unlike a preloaded player, a freshly built one starts playing as soon as it is ready.
        player.setPlayWhenReady(true);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.prepare(audioSource);
        return player;
    }

    /**
     * Releases the players that were preloaded but never handed out.
     */
    public void releasePreloaded() {
        // Only pooled players are released here; players already handed out belong to their
        // callers.
        for (SimpleExoPlayer player : mPreloadPlayers.values()) {
            player.release();
        }
        mPreloadPlayers.clear();
    }



}
