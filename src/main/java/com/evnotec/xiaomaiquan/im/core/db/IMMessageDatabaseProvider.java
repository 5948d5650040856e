/*
 * Reads and writes the message rows of one session user's database, which it opens through
 * IMDatabaseOpenHelper on each call. Writes turn a Message into ContentValues and report success
 * as a boolean. Reads go through queryList, which maps each cursor row with cursorToMessage, and
 * queryOne and queryPage build on it. Every method catches and logs any Throwable, so a failing
 * database gives false, null, an empty list or a partly filled page rather than an exception.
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
import com.evnotec.xiaomaiquan.im.core.DataFormat;
import com.evnotec.xiaomaiquan.im.core.db.entity.Message;
import com.evnotec.xiaomaiquan.im.core.db.entity.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Messages of one session user (table t_message), ordered by local id. Every page lists its
 * messages oldest first. The trailing String[] of the getters is the column projection; null
 * reads every column.
 */
public class IMMessageDatabaseProvider {

    /**
     * Appended as it stands to a WHERE clause, so it starts with AND; the same text narrows both
     * the page query and its count.
     */
    private static final String IMAGE_OR_VIDEO = " AND c_msg_type IN (1, 3)";

    /**
     * Lazily created shared instance; the provider keeps no per-instance state, because each call
     * names its session user.
     */
    private static final Singleton<IMMessageDatabaseProvider> sInstance = new Singleton<IMMessageDatabaseProvider>() {
        @Override
        protected IMMessageDatabaseProvider create() {
            return new IMMessageDatabaseProvider();
        }
    };

    public static IMMessageDatabaseProvider getInstance() {
        return sInstance.get();
    }

    private IMMessageDatabaseProvider() {
    }

    /**
     * On success the new local id is written into message.id.
     */
    public boolean insertMessage(long sessionUserId, Message message) {
        try {
            ContentValues values = message.toContentValues();
            // The local id is dropped so AUTOINCREMENT assigns a new one, even when the message
            // already carries an id.
            values.remove("c_id");
            long id = IMDatabaseOpenHelper.getDatabase(sessionUserId).insert(IMDatabaseOpenHelper.TABLE_MESSAGE, null, values);
            // insert returns -1 on failure; only a positive row id is copied back, and otherwise
            // message.id is left unchanged.
            if (id > 0) {
                message.id = id;
                return true;
            }
        } catch (Throwable e) {
            Timber.e(e);
        }
        return false;
    }

    /**
     * Writes only the fields set in the message (see Message.toContentValues).
     */
    public boolean updateMessage(long sessionUserId, Message message) {
        try {
            ContentValues values = message.toContentValues();
            // c_id is kept out of the SET list and the row is chosen by message.id in the WHERE
            // clause; false means no row had that id or the write threw.
            values.remove("c_id");
            return IMDatabaseOpenHelper.getDatabase(sessionUserId).update(IMDatabaseOpenHelper.TABLE_MESSAGE, values,
                    "c_id=?", new String[]{String.valueOf(message.id)}) > 0;
        } catch (Throwable e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * Deletes by local id; false when no row matched or the delete threw.
     */
    public boolean deleteMessage(long sessionUserId, Message message) {
        try {
            return IMDatabaseOpenHelper.getDatabase(sessionUserId).delete(IMDatabaseOpenHelper.TABLE_MESSAGE,
                    "c_id=?", new String[]{String.valueOf(message.id)}) > 0;
        } catch (Throwable e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * Returns true even when the conversation had no messages; only an exception gives false.
     */
    public boolean deleteAllMessage(long sessionUserId, long conversationId) {
        try {
            IMDatabaseOpenHelper.getDatabase(sessionUserId).delete(IMDatabaseOpenHelper.TABLE_MESSAGE,
                    "c_conversation=?", new String[]{String.valueOf(conversationId)});
            return true;
        } catch (Throwable e) {
            Timber.e(e);
            return false;
        }
    }

    @Nullable
    public Message getTargetMessage(long sessionUserId, long localMessageId, @Nullable String[] columns) {
        return queryOne(sessionUserId, columns, "c_id=?", localMessageId);
    }

    @Nullable
    public Message getTargetMessageByServerMessageId(long sessionUserId, long serverMessageId, @Nullable String[] columns) {
        // The schema does not make server ids unique, so when several rows share one, the row with
        // the lowest local id is returned.
        return queryOne(sessionUserId, columns, "c_msg_id=?", serverMessageId);
    }

    /**
     * Null when the message is missing or has no server id yet.
     */
    @Nullable
    public Long getServerMessageId(long sessionUserId, long localMessageId) {
        // Reads only the two columns needed; msgId stays -1 when c_msg_id is NULL, and the check
        // below treats that like a missing row.
        Message message = queryOne(sessionUserId, new String[]{"c_id", "c_msg_id"}, "c_id=?", localMessageId);
        if (message == null || message.msgId <= 0) {
            return null;
        }
        return message.msgId;
    }

    /**
     * The server ids of the newest messages of the conversation, at most
     * MAX_DELETE_MESSAGE_COUNT_SYNC_WITH_SERVER_PER_CONVERSATION.
     */
    @NonNull
    public List<Long> queryLatestServerMessageIds(long sessionUserId, long conversationId) {
        List<Long> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Rows come newest first by local id, rows without a server id are skipped, and the
            // LIMIT caps the count. If the cap were 3 and messages 5..9 all had server ids, the
            // result would be the server ids of 9, 8 and 7.
            cursor = IMDatabaseOpenHelper.getDatabase(sessionUserId).query(IMDatabaseOpenHelper.TABLE_MESSAGE, new String[]{"c_msg_id"},
                    "c_conversation=? AND c_msg_id > 0", new String[]{String.valueOf(conversationId)}, null, null, "c_id DESC",
                    String.valueOf(IMConstant.MAX_DELETE_MESSAGE_COUNT_SYNC_WITH_SERVER_PER_CONVERSATION));
            while (cursor.moveToNext()) {
                // Column 0 is c_msg_id, the only projected column.
                result.add(cursor.getLong(0));
            }
        } catch (Throwable e) {
            Timber.e(e);
        } finally {
            IOUtil.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Messages still to send: idle (0) or sending (1), oldest first.
     */
    @NonNull
    public List<Message> getUnsentMessages(long sessionUserId) {
        // Scans every conversation of the user; Integer.MAX_VALUE serves as a practically
        // unbounded LIMIT.
        return queryList(sessionUserId, null, "c_send_status IN (0, 1)", new String[0], "c_id ASC", Integer.MAX_VALUE);
    }

    @NonNull
    public Page<Message> getLatestMessages(long sessionUserId, long conversationId, int pageSize, @Nullable String[] columns) {
        // Long.MAX_VALUE as the older-than anchor matches every local id, so this yields the last
        // page of the conversation.
        return queryPage(sessionUserId, columns, conversationId, "", Long.MAX_VALUE, false, pageSize);
    }

    @NonNull
    public Page<Message> getOlderMessages(long sessionUserId, long conversationId, long messageId, int pageSize, @Nullable String[] columns) {
        // The anchor itself is excluded: the page holds ids strictly below messageId.
        return queryPage(sessionUserId, columns, conversationId, "", messageId, false, pageSize);
    }

    @NonNull
    public Page<Message> getNewerMessages(long sessionUserId, long conversationId, long messageId, int pageSize, @Nullable String[] columns) {
        // Ids strictly above messageId, the oldest of them first.
        return queryPage(sessionUserId, columns, conversationId, "", messageId, true, pageSize);
    }

    @NonNull
    public Page<Message> getOlderMessagesWithTypeImageOrVideo(long sessionUserId, long conversationId, long messageId, int pageSize, @Nullable String[] columns) {
        return queryPage(sessionUserId, columns, conversationId, IMAGE_OR_VIDEO, messageId, false, pageSize);
    }

    @NonNull
    public Page<Message> getNewerMessagesWithTypeImageOrVideo(long sessionUserId, long conversationId, long messageId, int pageSize, @Nullable String[] columns) {
        return queryPage(sessionUserId, columns, conversationId, IMAGE_OR_VIDEO, messageId, true, pageSize);
    }

    /**
     * Up to pageSize messages just newer (or older) than the anchor id; total counts every message
     * of the conversation that passes the filter, hasMore tells whether more lie beyond the page.
     */
    @NonNull
    private Page<Message> queryPage(long sessionUserId, @Nullable String[] columns, long conversationId, String filter, long anchorId, boolean newer, int pageSize) {
        Page<Message> page = new Page<>();
        String[] args = {String.valueOf(conversationId), String.valueOf(anchorId)};
        // One extra row is fetched to learn whether more exist. Older pages are read newest first
        // so the LIMIT keeps the rows nearest the anchor, and newer pages are read oldest first
        // for the same reason.
        List<Message> list = queryList(sessionUserId, columns, "c_conversation=? AND c_id" + (newer ? ">?" : "<?") + filter,
                args, newer ? "c_id ASC" : "c_id DESC", pageSize + 1);
        // Example: pageSize 20, older than id 100, and 21 rows come back, ids 99 down to 79.
        // hasMore is true and id 79 is dropped, leaving 99..80.
        page.hasMore = list.size() > pageSize;
        if (page.hasMore) {
            list.remove(list.size() - 1);
        }
        if (!newer) {
            // Turns an older page back into ascending order, here 80..99, so both directions hand
            // back oldest first.
            Collections.reverse(list);
        }
        page.data = list;
        Cursor cursor = null;
        try {
            // The count ignores the anchor but uses the same filter, so total is the size of the
            // whole filtered conversation. On failure total keeps its initial value and the page
            // is still returned.
            cursor = IMDatabaseOpenHelper.getDatabase(sessionUserId).rawQuery("SELECT COUNT(*) FROM " + IMDatabaseOpenHelper.TABLE_MESSAGE
                    + " WHERE c_conversation=?" + filter, new String[]{String.valueOf(conversationId)});
            page.total = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (Throwable e) {
            Timber.e(e);
        } finally {
            IOUtil.closeQuietly(cursor);
        }
        return page;
    }

    @NonNull
    private List<Message> queryList(long sessionUserId, @Nullable String[] columns, String selection, String[] args, String orderBy, int limit) {
        List<Message> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = IMDatabaseOpenHelper.getDatabase(sessionUserId);
            // A null columns array reads every column; the limit is passed as text, as
            // SQLiteDatabase.query expects.
            cursor = db.query(IMDatabaseOpenHelper.TABLE_MESSAGE, columns, selection, args, null, null, orderBy, String.valueOf(limit));
            while (cursor.moveToNext()) {
                result.add(cursorToMessage(cursor));
            }
        } catch (Throwable e) {
            Timber.e(e);
        } finally {
            IOUtil.closeQuietly(cursor);
        }
        return result;
    }

    @Nullable
    private Message queryOne(long sessionUserId, @Nullable String[] columns, String selection, long value) {
        // Ordering by c_id makes the pick deterministic when more than one row matches.
        List<Message> list = queryList(sessionUserId, columns, selection, new String[]{String.valueOf(value)}, "c_id ASC", 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Numeric fields that are absent from the row or NULL become -1 and text fields become null,
     * so a Message read with a narrow projection has only the projected fields set. c_msg_msgs is
     * stored as JSON text and turned into a list by DataFormat.
     */
    private static Message cursorToMessage(Cursor c) {
        Message m = new Message();
        m.id = IMDatabaseOpenHelper.getLong(c, "c_id", -1);
        m.conversationId = IMDatabaseOpenHelper.getLong(c, "c_conversation", -1);
        m.msgId = IMDatabaseOpenHelper.getLong(c, "c_msg_id", -1);
        m.msgServerTime = IMDatabaseOpenHelper.getLong(c, "c_msg_server_time", -1);
        m.fromUserId = IMDatabaseOpenHelper.getLong(c, "c_from_user_id", -1);
        m.toUserId = IMDatabaseOpenHelper.getLong(c, "c_to_user_id", -1);
        m.msgLocalTime = IMDatabaseOpenHelper.getLong(c, "c_msg_local_time", -1);
        m.msgType = IMDatabaseOpenHelper.getInt(c, "c_msg_type", -1);
        m.msgText = IMDatabaseOpenHelper.getString(c, "c_msg_text");
        m.msgTitle = IMDatabaseOpenHelper.getString(c, "c_msg_title");
        m.msgImageServerThumb = IMDatabaseOpenHelper.getString(c, "c_msg_image_server_thumb");
        m.msgImageServerUrl = IMDatabaseOpenHelper.getString(c, "c_msg_image_server_url");
        m.msgImageLocalUrl = IMDatabaseOpenHelper.getString(c, "c_msg_image_local_url");
        m.msgImageWidth = IMDatabaseOpenHelper.getInt(c, "c_msg_image_width", -1);
        m.msgImageHeight = IMDatabaseOpenHelper.getInt(c, "c_msg_image_height", -1);
        m.msgImageFileSize = IMDatabaseOpenHelper.getLong(c, "c_msg_image_file_size", -1);
        m.msgVoiceServerUrl = IMDatabaseOpenHelper.getString(c, "c_msg_voice_server_url");
        m.msgVoiceLocalUrl = IMDatabaseOpenHelper.getString(c, "c_msg_voice_local_url");
        m.msgVoiceDuration = IMDatabaseOpenHelper.getLong(c, "c_msg_voice_duration", -1);
        m.msgVoiceFileSize = IMDatabaseOpenHelper.getLong(c, "c_msg_voice_file_size", -1);
        m.msgVideoServerThumb = IMDatabaseOpenHelper.getString(c, "c_msg_video_server_thumb");
        m.msgVideoServerUrl = IMDatabaseOpenHelper.getString(c, "c_msg_video_server_url");
        m.msgVideoLocalUrl = IMDatabaseOpenHelper.getString(c, "c_msg_video_local_url");
        m.msgVideoWidth = IMDatabaseOpenHelper.getInt(c, "c_msg_video_width", -1);
        m.msgVideoHeight = IMDatabaseOpenHelper.getInt(c, "c_msg_video_height", -1);
        m.msgVideoDuration = IMDatabaseOpenHelper.getLong(c, "c_msg_video_duration", -1);
        m.msgVideoFileSize = IMDatabaseOpenHelper.getLong(c, "c_msg_video_file_size", -1);
        m.msgLocationTitle = IMDatabaseOpenHelper.getString(c, "c_msg_location_title");
        m.msgLocationLat = IMDatabaseOpenHelper.getString(c, "c_msg_location_lat");
        m.msgLocationLng = IMDatabaseOpenHelper.getString(c, "c_msg_location_lng");
        m.msgLocationZoom = IMDatabaseOpenHelper.getInt(c, "c_msg_location_zoom", -1);
        m.msgLocationAddress = IMDatabaseOpenHelper.getString(c, "c_msg_location_address");
        m.msgUgcId = IMDatabaseOpenHelper.getLong(c, "c_msg_ugc_id", -1);
        m.msgUgcUserId = IMDatabaseOpenHelper.getLong(c, "c_msg_ugc_user_id", -1);
        m.msgUgcServerThumb = IMDatabaseOpenHelper.getString(c, "c_msg_ugc_server_thumb");
        m.msgUgcNiceNum = IMDatabaseOpenHelper.getLong(c, "c_msg_ugc_nice_num", -1);
        m.msgFromUserId = IMDatabaseOpenHelper.getLong(c, "c_msg_from_user_id", -1);
        m.msgNumber = IMDatabaseOpenHelper.getLong(c, "c_msg_number", -1);
        m.msgMsgs = DataFormat.jsonToArrayListString(IMDatabaseOpenHelper.getString(c, "c_msg_msgs"));
        m.sendStatus = IMDatabaseOpenHelper.getInt(c, "c_send_status", -1);
        m.readStatus = IMDatabaseOpenHelper.getInt(c, "c_read_status", -1);
        m.revertStatus = IMDatabaseOpenHelper.getInt(c, "c_revert_status", -1);
        return m;
    }
}
