package com.evnotec.xiaomaiquan.manager.eventbus;

import com.evnotec.xiaomaiquan.manager.SessionManager;

/**
 *  每次会话发生变化都会推出的事件
 */
public class SessionChangedEvent {

    public final SessionManager.Session newSession;

    public SessionChangedEvent(SessionManager.Session session) {
        newSession = new SessionManager.Session(session);
    }

}
