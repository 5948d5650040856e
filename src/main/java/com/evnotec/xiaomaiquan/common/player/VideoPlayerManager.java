/*
 * Process-wide cache of MediaPlayerClient instances, keyed by URL, that begin preloading before a
 * screen asks for them.
 */
package com.evnotec.xiaomaiquan.common.player;

import android.text.TextUtils;

import java.util.HashMap;

public final class VideoPlayerManager {

    private static final VideoPlayerManager sInstance = new VideoPlayerManager();

    /**
     * Holds a URL's client only until getPlayer hands it out; removal on hand-out means each
     * preloaded client goes to one caller only.
     */
    private HashMap<String, MediaPlayerClient> mPreloadPlayers = new HashMap<>();

    private VideoPlayerManager(){}

    public static VideoPlayerManager getInstance() {
        return sInstance;
    }

    /**
     * 预加载一个视频
     * @param url
     */
    public void preload(String url) {
        if(TextUtils.isEmpty(url)) return;
        // A URL already cached is not preloaded twice.
        if(mPreloadPlayers.containsKey(url)) return;

        MediaPlayerClient mediaPlayerClient = new MediaPlayerClient();
        mediaPlayerClient.startPreload(url);

        mPreloadPlayers.put(url, mediaPlayerClient);
    }

    /**
     * 获取一个已经预加载好的视频实例，如果url没有被预加载，自动创建
     * @param url
     * @return
     */
    public MediaPlayerClient getPlayer(String url) {
        MediaPlayerClient player;
        // An empty or uncached URL still yields a new client that starts preloading at once; that
        // client is not stored in the map.
        if(TextUtils.isEmpty(url) || !mPreloadPlayers.containsKey(url)) {
            player = new MediaPlayerClient();
            player.startPreload(url);
            return player;
        }
        player = mPreloadPlayers.get(url);
        mPreloadPlayers.remove(url);
        return player;
    }

    /**
     * Destroys the clients that were preloaded but never handed out.
     */
    public void releasePreloaded() {
        // Clients already handed out are no longer in the map and are left untouched.
        for (MediaPlayerClient client : mPreloadPlayers.values()) {
            client.onDestory();
        }
        mPreloadPlayers.clear();
    }
}
