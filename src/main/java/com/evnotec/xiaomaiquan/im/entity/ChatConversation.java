/*
 * Holds one chat conversation as plain public fields and copies them to and from the database
 * Conversation entity. Numeric fields start at -1 and the draft text at null until filled. valueOf
 * and toDatabaseObject copy the same nine fields in opposite directions, so a round trip keeps
 * every value; a new field must be added to both.
 */
package com.evnotec.xiaomaiquan.im.entity;

import androidx.annotation.NonNull;

import com.evnotec.xiaomaiquan.im.core.db.entity.Conversation;

public class ChatConversation
{
    /**
     * 本地会话id
     */
    public long id = -1;

    /**
     * 关联用户id
     */
    public long targetUserId = -1;

    /**
     * 最后一条消息id
     */
    public long lastMsgId = -1;

    /**
     * 最后修改时间
     */
    public long lastModify = -1;

    /**
     * 置顶
     */
    public int top = -1;

    /**
     * 未读数量
     */
    public long unreadCount = -1;

    /**
     * 系统消息类型
     */
    public int systemType = -1;

    /**
     * 草稿内容
     */
    public String draftText;

    /**
     * 草稿时间
     */
    public long draftTime = -1;


    /**
     * Prints only id, targetUserId and systemType, so toString never writes draft text to logs;
     * for example "<id:5, targetUserId:42, systemType:-1>".
     */
    @NonNull
    public String toShortString()
    {
        return String.format("<id:%s, targetUserId:%s, systemType:%s>", id, targetUserId, systemType);
    }

    @NonNull
    @Override
    public String toString()
    {
        return toShortString();
    }

    /**
     * obj must not be null, because its first field read would throw NullPointerException.
     */
    public static ChatConversation valueOf(Conversation obj)
    {
        ChatConversation result = new ChatConversation();
        result.id = obj.id;
        result.targetUserId = obj.targetUserId;
        result.lastMsgId = obj.lastMsgId;
        result.lastModify = obj.lastModify;
        result.top = obj.top;
        result.unreadCount = obj.unreadCount;
        result.systemType = obj.systemType;
        result.draftText = obj.draftText;
        result.draftTime = obj.draftTime;
        return result;
    }

    public Conversation toDatabaseObject()
    {
        Conversation result = new Conversation();
        result.id = id;
        result.targetUserId = targetUserId;
        result.lastMsgId = lastMsgId;
        result.lastModify = lastModify;
        result.top = top;
        result.unreadCount = unreadCount;
        result.systemType = systemType;
        result.draftText = draftText;
        result.draftTime = draftTime;
        return result;
    }
}
