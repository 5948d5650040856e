/*
 * Keeps user records in a process-wide map backed by one SQLite table keyed by user id. Reads go
 * through find, which checks the map first and otherwise queries a single row and puts it into the
 * map, so rows are loaded lazily and then served from memory. insertOrUpdateUser merges into the
 * cached record and rewrites the whole row, both under the map's lock, then posts the change
 * notice. getByUserId can start updateUserAsync, whose server result flows back into
 * insertOrUpdateUser.
 */
package com.evnotec.xiaomaiquan.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.cache.CacheUserInfo;
import com.evnotec.xiaomaiquan.localevent.LocalEventNoticeManager;
import com.idonans.lang.Singleton;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.IOUtil;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Cached data of other users (name, avatar, ...), in memory and in a small SQLite table so it
 * outlives the process. Every stored change posts LocalEventUserCacheChanged(userId), which the
 * user cache views and the profile screen listen to.
 */
public class UserCacheManager {

    private static final Singleton<UserCacheManager> sInstance = new Singleton<UserCacheManager>() {
        @Override
        protected UserCacheManager create() {
            return new UserCacheManager();
        }
    };

    public static UserCacheManager getInstance() {
        return sInstance.get();
    }

    private static final String TABLE = "t_user";

    /**
     * Besides holding the records, this map is the lock that guards every find, merge and database
     * write in this class.
     */
    private final Map<Long, CacheUserInfo> mUsers = new HashMap<>();
    private final SQLiteOpenHelper mDatabaseHelper;

    private UserCacheManager() {
        mDatabaseHelper = new SQLiteOpenHelper(ContextUtil.getContext(), "xmq_user_cache.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // c_user_id is the INTEGER PRIMARY KEY, so the CONFLICT_REPLACE insert in
                // insertOrUpdateUser swaps out the whole row for an existing id; the column names
                // must match the ones find reads.
                db.execSQL("CREATE TABLE " + TABLE + " (c_user_id INTEGER PRIMARY KEY, c_username TEXT,"
                        + " c_gender INTEGER, c_avatar TEXT, c_birthday INTEGER, c_college_id INTEGER,"
                        + " c_college_name TEXT, c_height INTEGER, c_sign TEXT, c_lng TEXT, c_lat TEXT,"
                        + " c_last_modify INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * A copy of the cached user, or null when the user is not cached. With updateAsyncIfMissing,
     * a user missing or lacking required fields is also fetched from the server.
     */
    @Nullable
    public CacheUserInfo getByUserId(long userId, boolean updateAsyncIfMissing) {
        CacheUserInfo user;
        synchronized (mUsers) {
            user = find(userId);
        }
        // The fetch starts even when a partial cached record is returned, so the caller gets what
        // is cached now and a change event later if the server data differs.
        if (updateAsyncIfMissing && (user == null || user.missRequiredProperty())) {
            updateUserAsync(userId);
        }
        return user == null ? null : CacheUserInfo.valueOf(user.toUserInfo());
    }

    /**
     * Stores a user not cached yet, or merges newer data into the cached one (see
     * CacheUserInfo.merge); posts the change event when anything changed.
     */
    public void insertOrUpdateUser(CacheUserInfo user) {
        // Ids of zero or below are only logged: nothing is stored and no event is posted.
        if (user == null || user.userId <= 0) {
            Timber.e("insertOrUpdateUser invalid user %s", user);
            return;
        }
        synchronized (mUsers) {
            CacheUserInfo local = find(user.userId);
            // A user seen for the first time is stored through valueOf(toUserInfo()) rather than
            // as the caller's instance.
            if (local == null) {
                local = CacheUserInfo.valueOf(user.toUserInfo());
                mUsers.put(user.userId, local);
            } else if (!local.merge(user)) {
                return;
            }
            try {
                // Write failures are only logged, and the map keeps the new values, so memory can
                // be ahead of the table until the next successful write.
                mDatabaseHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, local.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Throwable e) {
                Timber.e(e);
            }
        }
        // Posted after the lock is released.
        LocalEventNoticeManager.getInstance().notifyUserCacheChanged(user.userId);
    }

    /**
     * Fetches the user's profile from the server in the background and stores it.
     */
    public void updateUserAsync(long userId) {
        // No observeOn, so the result is handled on an io thread, which insertOrUpdateUser
        // tolerates because it locks the map; an unchanged profile posts no event.
        CommonHttpApi.getUserProfile(userId)
                .subscribeOn(Schedulers.io())
                .subscribe(userInfo -> insertOrUpdateUser(CacheUserInfo.valueOf(userInfo)),
                        e -> Timber.e(e, "updateUserAsync fail, userId:%s", userId));
    }

    /**
     * Memory first, then the database; call with mUsers held.
     */
    @Nullable
    private CacheUserInfo find(long userId) {
        // A map hit never touches the database; an id with no row returns null and is not
        // remembered, so each later lookup queries again.
        CacheUserInfo user = mUsers.get(userId);
        if (user != null) {
            return user;
        }
        Cursor cursor = null;
        try {
            cursor = mDatabaseHelper.getReadableDatabase().query(TABLE, null, "c_user_id=?",
                    new String[]{String.valueOf(userId)}, null, null, null);
            if (cursor.moveToFirst()) {
                user = new CacheUserInfo();
                user.userId = userId;
                user.username = getString(cursor, "c_username");
                // Missing or NULL numeric columns become -1 and missing text becomes null; for
                // example a NULL c_height gives height -1.
                user.gender = (int) getLong(cursor, "c_gender", -1);
                user.avatar = getString(cursor, "c_avatar");
                user.birthday = getLong(cursor, "c_birthday", -1);
                user.collegeId = getLong(cursor, "c_college_id", -1);
                user.collegeName = getString(cursor, "c_college_name");
                user.height = (int) getLong(cursor, "c_height", -1);
                user.sign = getString(cursor, "c_sign");
                user.lng = getString(cursor, "c_lng");
                user.lat = getString(cursor, "c_lat");
                user.lastModify = getLong(cursor, "c_last_modify", -1);
                // Caching the loaded row means the next find for this id is served from memory.
                mUsers.put(userId, user);
            }
        } catch (Throwable e) {
            Timber.e(e);
        } finally {
            IOUtil.closeQuietly(cursor);
        }
        return user;
    }

    private static long getLong(Cursor cursor, String column, long unset) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 when the column does not exist, which is handled like a NULL
        // value.
        return index < 0 || cursor.isNull(index) ? unset : cursor.getLong(index);
    }

    @Nullable
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }
}
