/*
 * Reads and writes one session user's t_conversation rows. Each method opens that user's database
 * through IMDatabaseOpenHelper and runs a single query, insert, update or delete. It catches any
 * Throwable, logs it and returns an empty or partial list, null or false, so callers never get an
 * exception. Rows are turned into Conversation objects by cursorToConversation, with -1 passed as
 * the fallback for numeric columns. In getTargetConversation with autoCreate, the lookup and the
 * insert run under this shared instance's lock, so two callers do not both insert the same
 * conversation.
 */
package com.evnotec.xiaomaiquan.im.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.idonans.lang.Singleton;
import com.idonans.lang.util.IOUtil;
import com.evnotec.xiaomaiquan.im.IMConstant;
import com.evnotec.xiaomaiquan.im.core.db.entity.Conversation;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Conversations of one session user (table t_conversation). The trailing String[] of the getters
 * is the column projection; null reads every column.
 */
public class IMConversationDatabaseProvider {

    /**
     * One shared instance. The synchronized block in getTargetConversation depends on every caller
     * using this same object.
     */
    private static final Singleton<IMConversationDatabaseProvider> sInstance = new Singleton<IMConversationDatabaseProvider>() {
        @Override
        protected IMConversationDatabaseProvider create() {
            return new IMConversationDatabaseProvider();
        }
    };

    public static IMConversationDatabaseProvider getInstance() {
        return sInstance.get();
    }

    private IMConversationDatabaseProvider() {
    }

    /**
     * Conversations of the system type that have a last message or a draft, pinned ones first,
     * then the most recently changed.
     */
    @NonNull
    public List<Conversation> getAllConversation(long sessionUserId, int systemType, @Nullable String[] columns) {
        List<Conversation> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = IMDatabaseOpenHelper.getDatabase(sessionUserId);
            // Conversations with no last message and no non-empty draft are left out, which
            // includes a newly created empty one. Sorting puts higher c_top first, then newer
            // c_last_modify. For example, A (top 1, modify 100) comes before B (top 0, modify
            // 200).
            cursor = db.query(IMDatabaseOpenHelper.TABLE_CONVERSATION, columns,
                    "c_system_type=? AND (c_last_msg_id > 0 OR (c_draft_text IS NOT NULL AND c_draft_text != ''))",
                    new String[]{String.valueOf(systemType)}, null, null, "c_top DESC, c_last_modify DESC");
            while (cursor.moveToNext()) {
                result.add(cursorToConversation(cursor));
            }
        } catch (Throwable e) {
            // Rows read before the failure stay in the returned list.
            Timber.e(e);
        } finally {
            IOUtil.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * The chat (system type 0) with the target user, or the single conversation of a system type
     * 1..3 (target ignored). With autoCreate a missing one is inserted.
     */
    @Nullable
    public Conversation getTargetConversation(long sessionUserId, long targetUserId, int systemType, boolean autoCreate, @Nullable String[] columns) {
        try {
            SQLiteDatabase db = IMDatabaseOpenHelper.getDatabase(sessionUserId);
            String selection;
            String[] args;
            // A chat is identified by type plus target user; any other system type by type alone.
            if (systemType == IMConstant.ConversationSystemType.SYSTEM_TYPE_CHAT) {
                selection = "c_system_type=? AND c_target_user_id=?";
                args = new String[]{String.valueOf(systemType), String.valueOf(targetUserId)};
            } else {
                selection = "c_system_type=?";
                args = new String[]{String.valueOf(systemType)};
            }
            // Without the lock, two threads could both find no row and each insert one, leaving
            // duplicates for the same target.
            synchronized (this) {
                Conversation conversation = queryOne(db, columns, selection, args);
                if (conversation != null || !autoCreate) {
                    return conversation;
                }
                // Non-chat conversations are stored with target -1.
                conversation = Conversation.valueOf(systemType == IMConstant.ConversationSystemType.SYSTEM_TYPE_CHAT ? targetUserId : -1L, systemType);
                long id = db.insert(IMDatabaseOpenHelper.TABLE_CONVERSATION, null, conversation.toContentValues());
                // SQLiteDatabase.insert returns -1 on failure, and in that case null is returned.
                if (id <= 0) {
                    Timber.e("insert conversation fail, session user id:%s, %s", sessionUserId, conversation.toShortString());
                    return null;
                }
                // Reading the row back by its new id returns the stored values in the caller's
                // projection.
                return queryOne(db, columns, "c_id=?", new String[]{String.valueOf(id)});
            }
        } catch (Throwable e) {
            Timber.e(e);
            return null;
        }
    }

    @Nullable
    public Conversation getTargetConversation(long sessionUserId, long conversationId, @Nullable String[] columns) {
        try {
            return queryOne(IMDatabaseOpenHelper.getDatabase(sessionUserId), columns, "c_id=?", new String[]{String.valueOf(conversationId)});
        } catch (Throwable e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Writes only the fields set in the conversation (see Conversation.toContentValues).
     */
    public boolean updateConversation(long sessionUserId, Conversation conversation) {
        try {
            ContentValues values = conversation.toContentValues();
            // Removing c_id keeps the key from being rewritten. If no other field was set, the
            // method returns true without touching the database.
            values.remove("c_id");
            if (values.size() == 0) {
                return true;
            }
            // Returns false when no row has that id.
            return IMDatabaseOpenHelper.getDatabase(sessionUserId).update(IMDatabaseOpenHelper.TABLE_CONVERSATION, values,
                    "c_id=?", new String[]{String.valueOf(conversation.id)}) > 0;
        } catch (Throwable e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * Adds the diff to the stored unread count, not going below 0; Long.MIN_VALUE sets it to 0.
     */
    public boolean updateConversationUnreadCount(long sessionUserId, long conversationId, long unreadCountDiff) {
        try {
            SQLiteDatabase db = IMDatabaseOpenHelper.getDatabase(sessionUserId);
            // Long.MIN_VALUE resets the count to 0. Any other diff is clamped: stored 5 with −8
            // becomes MAX(0, −3) = 0, and with +2 becomes 7.
            if (unreadCountDiff == Long.MIN_VALUE) {
                db.execSQL("UPDATE " + IMDatabaseOpenHelper.TABLE_CONVERSATION + " SET c_unread_count=0 WHERE c_id=?",
                        new Object[]{conversationId});
            } else {
                db.execSQL("UPDATE " + IMDatabaseOpenHelper.TABLE_CONVERSATION + " SET c_unread_count=MAX(0, c_unread_count + ?) WHERE c_id=?",
                        new Object[]{unreadCountDiff, conversationId});
            }
            // Also returns true when no row matched the id.
            return true;
        } catch (Throwable e) {
            Timber.e(e);
            return false;
        }
    }

    public boolean deleteConversation(long sessionUserId, Conversation conversation) {
        try {
            return IMDatabaseOpenHelper.getDatabase(sessionUserId).delete(IMDatabaseOpenHelper.TABLE_CONVERSATION,
                    "c_id=?", new String[]{String.valueOf(conversation.id)}) > 0;
        } catch (Throwable e) {
            Timber.e(e);
            return false;
        }
    }

    public boolean deleteAllConversation(long sessionUserId, int systemType) {
        try {
            // The result is true even when no row was deleted.
            IMDatabaseOpenHelper.getDatabase(sessionUserId).delete(IMDatabaseOpenHelper.TABLE_CONVERSATION,
                    "c_system_type=?", new String[]{String.valueOf(systemType)});
            return true;
        } catch (Throwable e) {
            Timber.e(e);
            return false;
        }
    }

    public boolean hasAnyUnreadMessage(long sessionUserId) {
        Cursor cursor = null;
        try {
            // Counts rows of every system type, not only chats.
            cursor = IMDatabaseOpenHelper.getDatabase(sessionUserId).rawQuery("SELECT COUNT(*) FROM "
                    + IMDatabaseOpenHelper.TABLE_CONVERSATION + " WHERE c_unread_count > ?", new String[]{"0"});
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } catch (Throwable e) {
            Timber.e(e);
            return false;
        } finally {
            IOUtil.closeQuietly(cursor);
        }
    }

    @Nullable
    private static Conversation queryOne(SQLiteDatabase db, @Nullable String[] columns, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // Limited to one row and ordered by c_id, so when several rows match, the oldest one
            // is returned.
            cursor = db.query(IMDatabaseOpenHelper.TABLE_CONVERSATION, columns, selection, args, null, null, "c_id ASC", "1");
            return cursor.moveToFirst() ? cursorToConversation(cursor) : null;
        } finally {
            IOUtil.closeQuietly(cursor);
        }
    }

    /**
     * Columns left out of the projection fall back to -1, or to getString's result for the draft
     * text.
     */
    private static Conversation cursorToConversation(Cursor cursor) {
        Conversation conversation = new Conversation();
        conversation.id = IMDatabaseOpenHelper.getLong(cursor, "c_id", -1);
        conversation.targetUserId = IMDatabaseOpenHelper.getLong(cursor, "c_target_user_id", -1);
        conversation.lastMsgId = IMDatabaseOpenHelper.getLong(cursor, "c_last_msg_id", -1);
        conversation.lastModify = IMDatabaseOpenHelper.getLong(cursor, "c_last_modify", -1);
        conversation.top = IMDatabaseOpenHelper.getInt(cursor, "c_top", -1);
        conversation.unreadCount = IMDatabaseOpenHelper.getLong(cursor, "c_unread_count", -1);
        conversation.systemType = IMDatabaseOpenHelper.getInt(cursor, "c_system_type", -1);
        conversation.draftText = IMDatabaseOpenHelper.getString(cursor, "c_draft_text");
        conversation.draftTime = IMDatabaseOpenHelper.getLong(cursor, "c_draft_time", -1);
        return conversation;
    }
}
