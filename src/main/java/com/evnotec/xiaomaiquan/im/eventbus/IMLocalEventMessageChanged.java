/*
 * Immutable value holding the three ids (session user, conversation, local message) that pinpoint
 * one stored message; all are longs fixed by the constructor.
 */
package com.evnotec.xiaomaiquan.im.eventbus;

/**
 * 聊天记录表的数据发生了变化
 */
public class IMLocalEventMessageChanged {

    public final long sessionUserId;
    public final long conversationId;
    public final long localMessageId;

    public IMLocalEventMessageChanged(long sessionUserId, long conversationId, long localMessageId) {
        this.sessionUserId = sessionUserId;
        this.conversationId = conversationId;
        this.localMessageId = localMessageId;
    }

}
