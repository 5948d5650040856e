/*
 * Immutable value tying a progress integer to one message, identified by session user,
 * conversation and local message id; no range is enforced, so any int passed in is kept as is.
 */
package com.evnotec.xiaomaiquan.im.eventbus;

/**
 * 聊天记录关联文件进度发生变化了
 */
public class IMLocalEventMessageProgressChanged {

    public final long sessionUserId;
    public final long conversationId;
    public final long localMessageId;
    public final int progress;

    public IMLocalEventMessageProgressChanged(long sessionUserId, long conversationId, long localMessageId, int progress) {
        this.sessionUserId = sessionUserId;
        this.conversationId = conversationId;
        this.localMessageId = localMessageId;
        this.progress = progress;
    }

}
