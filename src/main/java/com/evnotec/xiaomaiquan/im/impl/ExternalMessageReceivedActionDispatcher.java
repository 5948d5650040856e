/*
 * Singleton that reacts to chat messages arriving by other routes; in the code here its only
 * action is asking IMNotificationManager to show a notification when the caller requests one.
 */
package com.evnotec.xiaomaiquan.im.impl;

import com.idonans.lang.Singleton;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.manager.IMNotificationManager;

/**
 * 从其他渠道接收到消息后，需要进行的操作.
 */
public class ExternalMessageReceivedActionDispatcher {

    /**
     * sInstance.get supplies the instance built by create; the private constructor leaves this as
     * the only way to obtain one.
     */
    private static final Singleton<ExternalMessageReceivedActionDispatcher> sInstance = new Singleton<ExternalMessageReceivedActionDispatcher>() {
        @Override
        protected ExternalMessageReceivedActionDispatcher create() {
            return new ExternalMessageReceivedActionDispatcher();
        }
    };

    public static ExternalMessageReceivedActionDispatcher getInstance() {
        return sInstance.get();
    }

    private ExternalMessageReceivedActionDispatcher() {
    }

    /**
     * Does nothing when showNotification is false; otherwise the message is passed as given to the
     * notification manager.
     */
    public void onDispatchMessage(ChatMessage message, boolean online, boolean showNotification) {
        if (showNotification) {
            IMNotificationManager.getInstance().showNotification(message);
        }
    }
}
