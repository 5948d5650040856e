/*
 * Immutable value naming a removed message by session user, conversation and local message id;
 * with no toString override it logs as the default object string.
 */
package com.evnotec.xiaomaiquan.im.eventbus;

/**
 * 聊天记录被删除了
 */
public class IMLocalEventMessageDelete {

    public final long sessionUserId;
    public final long conversationId;
    public final long localMessageId;

    public IMLocalEventMessageDelete(long sessionUserId, long conversationId, long localMessageId) {
        this.sessionUserId = sessionUserId;
        this.conversationId = conversationId;
        this.localMessageId = localMessageId;
    }

}
