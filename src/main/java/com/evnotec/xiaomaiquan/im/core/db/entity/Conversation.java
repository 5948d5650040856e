/*
 * Holds one conversation record in which every numeric field starts at -1 and the draft text
 * starts at null, meaning "not set". merge copies only the set fields of another instance onto
 * this one. toContentValues writes only the set fields as column values, so a partly filled object
 * can update just the columns it carries. valueOf builds a new conversation for a target and a
 * system type and stamps it with the current time.
 */
package com.evnotec.xiaomaiquan.im.core.db.entity;

import android.content.ContentValues;

import com.evnotec.xiaomaiquan.im.IMConstant;

import timber.log.Timber;

/**
 * 会话
 */
public class Conversation {
    /**
     * 会话id
     */
    public long id = -1;
    /**
     * 好友的uid或者系统消息id
     */
    public long targetUserId = -1;
    /**
     * 消息的uid
     */
    public long lastMsgId = -1;
    /**
     * 消息的毫秒数
     */
    public long lastModify = -1;
    /**
     * 是否置顶
     */
    public int top = -1;
    /**
     * 未读消息数
     */
    public long unreadCount = -1;
    /**
     * 系统类型
     */
    public int systemType = -1;
    /**
     * 草稿
     */
    public String draftText;
    /**
     * 草稿设置时间 毫秒
     */
    public long draftTime = -1;

    /**
     * Gives a compact log form with only the identifying fields; the remaining fields are left
     * out.
     */
    public String toShortString() {
        return String.format("<id:%s, targetUserId:%s, systemType:%s>", id, targetUserId, systemType);
    }

    /**
     * Non-sentinel fields of the argument overwrite this one, and unset fields leave the current
     * value in place. A null argument fails with NullPointerException at the first field read,
     * because the identity check above only compares references.
     */
    public void merge(Conversation conversation) {
        if (conversation == this) return;
        if (conversation.id > 0) {
            // A differing id is only logged; the incoming id still replaces the old one on the
            // next line.
            if (id > 0 && id != conversation.id) {
                Timber.e("merge conversation id changed. conversation id: %s -> %s", id, conversation.id);
            }
            id = conversation.id;
        }
        if (conversation.targetUserId > 0) {
            targetUserId = conversation.targetUserId;
        }
        if (conversation.lastMsgId > 0) {
            lastMsgId = conversation.lastMsgId;
        }
        if (conversation.lastModify > 0) {
            lastModify = conversation.lastModify;
        }
        // These three use >= 0 rather than > 0, so zero is a real value here. For example, merging
        // unreadCount 0 onto 5 gives 0.
        if (conversation.top >= 0) {
            top = conversation.top;
        }
        if (conversation.unreadCount >= 0) {
            unreadCount = conversation.unreadCount;
        }
        if (conversation.systemType >= 0) {
            systemType = conversation.systemType;
        }
        // Only null is skipped, so any non-null draft replaces the current one, including an empty
        // one.
        if (conversation.draftText != null) {
            draftText = conversation.draftText;
        }
        if (conversation.draftTime > 0) {
            draftTime = conversation.draftTime;
        }
    }

    /**
     * Uses the same thresholds as merge, so a field that merge would ignore is also left out of
     * the map.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (id > 0) {
            values.put("c_id", id);
        }
        if (targetUserId > 0) {
            values.put("c_target_user_id", targetUserId);
        }
        if (lastMsgId > 0) {
            values.put("c_last_msg_id", lastMsgId);
        }
        if (lastModify > 0) {
            values.put("c_last_modify", lastModify);
        }
        if (top >= 0) {
            // The stored value is normalised to 0 or 1, so a top of 3 is written as 1.
            values.put("c_top", formatTopValue(top));
        }
        if (unreadCount >= 0) {
            values.put("c_unread_count", unreadCount);
        }
        if (systemType >= 0) {
            values.put("c_system_type", systemType);
        }
        if (draftText != null) {
            values.put("c_draft_text", draftText);
        }
        if (draftTime > 0) {
            values.put("c_draft_time", draftTime);
        }
        return values;
    }

    /**
     * systemType must be one of the four listed constants or an IllegalArgumentException is
     * thrown. Only the chat type also checks targetUserId, so the other types accept any target
     * value.
     */
    public static Conversation valueOf(long targetUserId, int systemType) {
        if (systemType != IMConstant.ConversationSystemType.SYSTEM_TYPE_CHAT && systemType != IMConstant.ConversationSystemType.SYSTEM_TYPE_LIKE
                && systemType != IMConstant.ConversationSystemType.SYSTEM_TYPE_COMMENTS && systemType != IMConstant.ConversationSystemType.SYSTEM_TYPE_NOTICE) {
            throw new IllegalArgumentException("error systemType:" + systemType);
        }
        // 0: chat conversation, which needs a valid target user
        if (systemType == IMConstant.ConversationSystemType.SYSTEM_TYPE_CHAT && targetUserId <= 0) {
            throw new IllegalArgumentException("error targetUserId:" + targetUserId + " for SYSTEM_TYPE_CHAT");
        }
        // id, lastMsgId, top and unreadCount keep their -1 sentinels, so toContentValues omits
        // those columns for a fresh conversation.
        Conversation conversation = new Conversation();
        conversation.lastModify = System.currentTimeMillis();
        conversation.targetUserId = targetUserId;
        conversation.systemType = systemType;
        return conversation;
    }

    /**
     * Only reached with top >= 0 from toContentValues, so 0 maps to 0 and every positive value
     * maps to 1.
     */
    private static int formatTopValue(int top) {
        if (top == 0) {
            return 0;
        }
        return 1;
    }
}
