/*
 * Shows the avatar of whichever user is currently signed in. It starts from the session manager's
 * user id, then follows session-change events and retargets on the UI thread whenever the new
 * session's user id differs from the one shown.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.idonans.lang.thread.Threads;
import com.evnotec.xiaomaiquan.GlobalEventLink;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.manager.eventbus.SessionChangedEvent;

/**
 * 当前登录用户头像(会在当前登录用户变化时自动切换)。
 */
public class SessionUserCacheAvatar extends UserCacheAvatar {

    /**
     * Kept in a field so the listener object stays reachable for as long as this view is.
     */
    private final GlobalEventLink.OnSessionChangedWeakEventListener mListener = new GlobalEventLink.OnSessionChangedWeakEventListener() {
        @Override
        public void onSessionChangedEvent(SessionChangedEvent event) {
            if (SessionManager.Session.isSessionUserIdChanged(event.newSession, getTargetUserId())) {
                // Posted to the UI thread because setTargetUserId changes the view.
                Threads.postUi(new Runnable() {
                    @Override
                    public void run() {
                        setTargetUserId(SessionManager.Session.getSessionUserId(event.newSession));
                    }
                });
            }
        }
    };

    public SessionUserCacheAvatar(Context context) {
        this(context, null);
    }

    public SessionUserCacheAvatar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SessionUserCacheAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // Sets the initial target before registering, so the avatar is correct even if no event
        // ever arrives.
        setTargetUserId(SessionManager.getInstance().getSessionUserId());

        GlobalEventLink.addOnSessionChangedWeakEventListener(mListener);

    }

}
