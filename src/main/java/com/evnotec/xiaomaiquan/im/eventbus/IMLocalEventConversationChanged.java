/*
 * Immutable event value naming one conversation, scoped to a session user, whose stored data
 * changed; all three fields are primitives set once in the constructor.
 */
package com.evnotec.xiaomaiquan.im.eventbus;

/**
 * 对话 表的数据发生变化了
 */
public class IMLocalEventConversationChanged {

    public final long sessionUserId;
    public final long conversationId;

    /**
     * true 表示只有对话的内容发生变化
     * false 表示对话的顶置/增加/删除 或其他会造成对话列表位置改变的变化
     */
    public final boolean onlyUpdateContent;

    public IMLocalEventConversationChanged(long sessionUserId, long conversationId, boolean onlyUpdateContent) {
        this.sessionUserId = sessionUserId;
        this.conversationId = conversationId;
        this.onlyUpdateContent = onlyUpdateContent;
    }

    @Override
    public String toString() {
        // Prints every field in a braces-wrapped key=value form for logging.
        return "IMLocalEventConversationChanged{" +
                "sessionUserId=" + sessionUserId +
                ", conversationId=" + conversationId +
                ", onlyUpdateContent=" + onlyUpdateContent +
                '}';
    }
}
