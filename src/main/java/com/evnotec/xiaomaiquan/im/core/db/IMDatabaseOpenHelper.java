/*
 * Opens and caches one SQLite helper per session user id, creating the conversation and message
 * tables with their indexes the first time a user's file is created. The message provider calls
 * getDatabase on every read and write. The first call for a user creates that user's helper, and
 * later calls reuse it from the shared map. The static getters read one cursor column into a value
 * and fall back to a default the caller gives, which is what lets callers pass a narrow
 * projection.
 */
package com.evnotec.xiaomaiquan.im.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.collection.LongSparseArray;

import com.idonans.lang.util.ContextUtil;

/**
 * One SQLite file per session user ("xmq_im_u<id>.db") holding its conversations and messages.
 */
class IMDatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * Table names shared with the providers, which build their SQL from these constants.
     */
    static final String TABLE_CONVERSATION = "t_conversation";
    static final String TABLE_MESSAGE = "t_message";

    /**
     * Helpers keyed by session user id and kept for the life of the process; every access to the
     * map holds a lock on the map itself.
     */
    private static final LongSparseArray<IMDatabaseOpenHelper> sHelpers = new LongSparseArray<>();

    /**
     * The helper is looked up or created under the lock, so two threads asking for the same user
     * get one helper. The database is opened after the lock is released, and on a fresh file
     * SQLiteOpenHelper runs onCreate first.
     */
    static SQLiteDatabase getDatabase(long sessionUserId) {
        IMDatabaseOpenHelper helper;
        synchronized (sHelpers) {
            helper = sHelpers.get(sessionUserId);
            if (helper == null) {
                helper = new IMDatabaseOpenHelper(sessionUserId);
                sHelpers.put(sessionUserId, helper);
            }
        }
        return helper.getWritableDatabase();
    }

    private IMDatabaseOpenHelper(long sessionUserId) {
        // Version 1 with no cursor factory; the file name embeds the user id, so user 42 gets
        // xmq_im_u42.db.
        super(ContextUtil.getContext(), "xmq_im_u" + sessionUserId + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CONVERSATION + " ("
                + "c_id INTEGER PRIMARY KEY AUTOINCREMENT, c_target_user_id INTEGER, c_last_msg_id INTEGER,"
                + " c_last_modify INTEGER, c_top INTEGER NOT NULL DEFAULT 0, c_unread_count INTEGER NOT NULL DEFAULT 0,"
                + " c_system_type INTEGER NOT NULL, c_draft_text TEXT, c_draft_time INTEGER)");
        // Covers lookups of a conversation by system type and target user.
        db.execSQL("CREATE INDEX idx_conversation_target ON " + TABLE_CONVERSATION + " (c_system_type, c_target_user_id)");
        db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " ("
                + "c_id INTEGER PRIMARY KEY AUTOINCREMENT, c_conversation INTEGER NOT NULL, c_msg_id INTEGER,"
                + " c_msg_server_time INTEGER, c_from_user_id INTEGER, c_to_user_id INTEGER, c_msg_local_time INTEGER,"
                + " c_msg_type INTEGER NOT NULL DEFAULT 0, c_msg_text TEXT, c_msg_title TEXT,"
                + " c_msg_image_server_thumb TEXT, c_msg_image_server_url TEXT, c_msg_image_local_url TEXT,"
                + " c_msg_image_width INTEGER, c_msg_image_height INTEGER, c_msg_image_file_size INTEGER,"
                + " c_msg_voice_server_url TEXT, c_msg_voice_local_url TEXT, c_msg_voice_duration INTEGER, c_msg_voice_file_size INTEGER,"
                + " c_msg_video_server_thumb TEXT, c_msg_video_server_url TEXT, c_msg_video_local_url TEXT,"
                + " c_msg_video_width INTEGER, c_msg_video_height INTEGER, c_msg_video_duration INTEGER, c_msg_video_file_size INTEGER,"
                + " c_msg_location_title TEXT, c_msg_location_lat TEXT, c_msg_location_lng TEXT, c_msg_location_zoom INTEGER,"
                + " c_msg_location_address TEXT, c_msg_ugc_id INTEGER, c_msg_ugc_user_id INTEGER, c_msg_ugc_server_thumb TEXT,"
                + " c_msg_ugc_nice_num INTEGER, c_msg_from_user_id INTEGER, c_msg_number INTEGER, c_msg_msgs TEXT,"
                + " c_send_status INTEGER, c_read_status INTEGER, c_revert_status INTEGER)");
        // Serves per-conversation paging ordered by local id; the next index serves lookups by
        // server message id.
        db.execSQL("CREATE INDEX idx_message_conversation ON " + TABLE_MESSAGE + " (c_conversation, c_id)");
        db.execSQL("CREATE INDEX idx_message_msg_id ON " + TABLE_MESSAGE + " (c_msg_id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A NULL column (or one left out of the projection) keeps the entity's unset value.
     */
    static long getLong(Cursor cursor, String column, long unset) {
        // getColumnIndex gives -1 for a column outside the projection, so a read whose projection
        // holds only c_id leaves every other field at its unset value.
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? unset : cursor.getLong(index);
    }

    static int getInt(Cursor cursor, String column, int unset) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? unset : cursor.getInt(index);
    }

    static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }
}
