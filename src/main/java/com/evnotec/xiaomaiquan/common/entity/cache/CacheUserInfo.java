/*
 * Keeps a locally cached user profile whose fields use -1, null or empty to mean unset. Instances
 * are built from the formatted UserInfo, from a bare user id or from a protocol UserInfo message.
 * They turn back into UserInfo, or into ContentValues keyed by c_-prefixed column names.
 * needUpdate and merge share one rule: a newer lastModify wins outright and an older one is
 * ignored; on equal timestamps, only set fields that differ from this object count. merge then
 * copies just the set fields.
 */
package com.evnotec.xiaomaiquan.common.entity.cache;

import android.content.ContentValues;
import android.text.TextUtils;

import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.im.impl.ProtoMessages;
import com.evnotec.xiaomaiquan.utils.FormatUtil;

import timber.log.Timber;

public class CacheUserInfo {

    /**
     * 用户id
     */
    public long userId = -1;
    /**
     * 用户昵称
     */
    public String username;
    /**
     * 0-未定义 1-男 2-女 3-其他
     */
    public int gender = -1;
    /**
     * 用户头像
     */
    public String avatar;
    /**
     * 用户生日
     */
    public long birthday = -1;
    /**
     * 用户学校id
     */
    public long collegeId = -1;
    /**
     * 用户学校名称
     */
    public String collegeName;
    /**
     * 身高，单位 cm
     */
    public int height = -1;
    /**
     * 签名
     */
    public String sign;
    /**
     * 经度
     */
    public String lng;
    /**
     * 纬度
     */
    public String lat;
    /**
     * 本地数据修改时间
     */
    public long lastModify = -1;

    /**
     * Builds a partial row: a column is written only when its field is set, so keys for unset
     * fields are absent rather than null. For example, height -1 and sign "" add neither c_height
     * nor c_sign.
     */
    public ContentValues toContentValues() {
        ContentValues v = new ContentValues();

        if (userId > 0) {
            v.put("c_user_id", userId);
        } else {
            // An unset id is logged through Timber as an IllegalArgumentException rather than
            // thrown, and the row is still returned without c_user_id.
            Timber.e(new IllegalArgumentException("invalid user id " + userId));
        }

        if (!TextUtils.isEmpty(username)) {
            v.put("c_username", username);
        }
        if (gender > 0) {
            v.put("c_gender", gender);
        }

        if (!TextUtils.isEmpty(avatar)) {
            v.put("c_avatar", avatar);
        }
        if (birthday > 0) {
            v.put("c_birthday", birthday);
        }
        if (collegeId > 0) {
            v.put("c_college_id", collegeId);
        }
        if (!TextUtils.isEmpty(collegeName)) {
            v.put("c_college_name", collegeName);
        }
        if (height > 0) {
            v.put("c_height", height);
        }
        if (!TextUtils.isEmpty(sign)) {
            v.put("c_sign", sign);
        }
        if (!TextUtils.isEmpty(lng)) {
            v.put("c_lng", lng);
        }
        if (!TextUtils.isEmpty(lat)) {
            v.put("c_lat", lat);
        }

        if (lastModify > 0) {
            v.put("c_last_modify", lastModify);
        }

        return v;
    }

    /**
     * True if any of lastModify, userId, username, avatar or gender is unset; birthday, college,
     * height, sign and coordinates are optional. A result of valueOf(long) always reports true,
     * because its lastModify stays -1.
     */
    public boolean missRequiredProperty() {
        return lastModify <= 0
                || userId <= 0
                || TextUtils.isEmpty(username)
                || TextUtils.isEmpty(avatar)
                || gender <= 0;
    }

    /**
     * 比较 {@param cacheUserInfo} 是否要更新到本对象中
     */
    public boolean needUpdate(CacheUserInfo cacheUserInfo) {
        // 比较前需要比较最后修改时间

        // 同一个对象，不需要更新，虽然也可以正常更新
        if (cacheUserInfo == this) {
            return false;
        }

        // the 'this' object has a latest update time
        if (lastModify > cacheUserInfo.lastModify) {
            return false;
        }

        if (lastModify < cacheUserInfo.lastModify) {
            return true;
        }

        // Reached only on equal timestamps, including both -1. Each check fires only when the
        // argument's value is set and differs, so gender 1 versus 2 returns true while 1 versus -1
        // does not.
        if (userId != cacheUserInfo.userId
                && cacheUserInfo.userId > 0) {
            return true;
        }
        if (!TextUtils.equals(username, cacheUserInfo.username)
                && !TextUtils.isEmpty(cacheUserInfo.username)) {
            return true;
        }
        if (gender != cacheUserInfo.gender
                && cacheUserInfo.gender > 0) {
            return true;
        }
        if (!TextUtils.equals(avatar, cacheUserInfo.avatar)
                && !TextUtils.isEmpty(cacheUserInfo.avatar)) {
            return true;
        }
        if (birthday != cacheUserInfo.birthday
                && cacheUserInfo.birthday > 0) {
            return true;
        }
        if (collegeId != cacheUserInfo.collegeId
                && cacheUserInfo.collegeId > 0) {
            return true;
        }
        if (!TextUtils.equals(collegeName, cacheUserInfo.collegeName)
                && !TextUtils.isEmpty(cacheUserInfo.collegeName)) {
            return true;
        }
        if (height != cacheUserInfo.height
                && cacheUserInfo.height > 0) {
            return true;
        }
        if (!TextUtils.equals(sign, cacheUserInfo.sign)
                && !TextUtils.isEmpty(cacheUserInfo.sign)) {
            return true;
        }
        if (!TextUtils.equals(lng, cacheUserInfo.lng)
                && !TextUtils.isEmpty(cacheUserInfo.lng)) {
            return true;
        }
        if (!TextUtils.equals(lat, cacheUserInfo.lat)
                && !TextUtils.isEmpty(cacheUserInfo.lat)) {
            return true;
        }

        // Every set field of the argument already matches this object.
        return false;
    }

    /**
     * 尝试将 {@param cacheUserInfo} 更新到 this 的各属性中
     * <p>
     * 注意：需要比较修改时间，如果 {@param cacheUserInfo} 是旧数据，则不更新
     */
    public boolean merge(CacheUserInfo cacheUserInfo) {
        // 合并时需要比较最后修改时间

        // 同一个对象，不需要更新，虽然也可以正常更新
        if (cacheUserInfo == this) {
            // Same-object calls are caught before needUpdate, which would also return false for
            // them, so that such calls leave a log entry.
            Timber.e("merge same object %s", cacheUserInfo);
            return false;
        }

        // merge applies exactly the updates that needUpdate accepts, so a stale or matching
        // argument leaves this object untouched.
        if (!needUpdate(cacheUserInfo)) {
            return false;
        }

        // From here on, each field is copied only when it is set in the argument, so unset values
        // never erase data. For example, merging sign "" keeps the current sign.
        if (cacheUserInfo.userId > 0) {
            if (userId > 0 && userId != cacheUserInfo.userId) {
                // A differing id is logged but still overwrites userId.
                Timber.e("merge user id changed. user id: %s -> %s", userId, cacheUserInfo.userId);
            }
            userId = cacheUserInfo.userId;
        }
        if (!TextUtils.isEmpty(cacheUserInfo.username)) {
            username = cacheUserInfo.username;
        }
        if (cacheUserInfo.gender > 0) {
            gender = cacheUserInfo.gender;
        }
        if (!TextUtils.isEmpty(cacheUserInfo.avatar)) {
            avatar = cacheUserInfo.avatar;
        }
        if (cacheUserInfo.birthday > 0) {
            birthday = cacheUserInfo.birthday;
        }
        if (cacheUserInfo.collegeId > 0) {
            collegeId = cacheUserInfo.collegeId;
        }
        if (!TextUtils.isEmpty(cacheUserInfo.collegeName)) {
            collegeName = cacheUserInfo.collegeName;
        }
        if (cacheUserInfo.height > 0) {
            height = cacheUserInfo.height;
        }
        if (!TextUtils.isEmpty(cacheUserInfo.sign)) {
            sign = cacheUserInfo.sign;
        }
        if (!TextUtils.isEmpty(cacheUserInfo.lng)) {
            lng = cacheUserInfo.lng;
        }
        if (!TextUtils.isEmpty(cacheUserInfo.lat)) {
            lat = cacheUserInfo.lat;
        }
        // needUpdate has already ensured this value is not older than the current one.
        if (cacheUserInfo.lastModify > 0) {
            lastModify = cacheUserInfo.lastModify;
        }

        // True means needUpdate accepted the argument, even when lastModify is the only field that
        // changed.
        return true;
    }

    /**
     * Copies all twelve fields unchanged, sentinels included, so -1 and null values reach UserInfo
     * as they are.
     */
    public UserInfo toUserInfo() {
        UserInfo u = new UserInfo();
        u.userId = userId;
        u.username = username;
        u.gender = gender;
        u.avatar = avatar;
        u.birthday = birthday;
        u.collegeId = collegeId;
        u.collegeName = collegeName;
        u.height = height;
        u.sign = sign;
        u.lng = lng;
        u.lat = lat;
        u.lastModify = lastModify;
        return u;
    }

    /**
     * Mirror of toUserInfo: the same twelve fields, copied without validation.
     */
    public static CacheUserInfo valueOf(UserInfo userInfo) {
        CacheUserInfo u = new CacheUserInfo();
        u.userId = userInfo.userId;
        u.username = userInfo.username;
        u.gender = userInfo.gender;
        u.avatar = userInfo.avatar;
        u.birthday = userInfo.birthday;
        u.collegeId = userInfo.collegeId;
        u.collegeName = userInfo.collegeName;
        u.height = userInfo.height;
        u.sign = userInfo.sign;
        u.lng = userInfo.lng;
        u.lat = userInfo.lat;
        u.lastModify = userInfo.lastModify;
        return u;
    }

    /**
     * Only userId is set and the rest keep their unset defaults, so missRequiredProperty returns
     * true for the result.
     */
    public static CacheUserInfo valueOf(long userId) {
        CacheUserInfo u = new CacheUserInfo();
        u.userId = userId;
        return u;
    }

    /**
     * Fills eight fields; sign, lng, lat and lastModify keep their defaults, and gender and height
     * are narrowed to int by cast. With lastModify at -1, a cached record with a positive
     * lastModify rejects this object in needUpdate, so merging it into such a record changes
     * nothing.
     */
    public static CacheUserInfo valueOf(ProtoMessages.UserInfo userInfo) {
        CacheUserInfo cacheUserInfo = new CacheUserInfo();
        cacheUserInfo.userId = userInfo.getUserId();
        cacheUserInfo.avatar = userInfo.getAvatar();
        cacheUserInfo.username = userInfo.getNickName();
        cacheUserInfo.gender = (int) userInfo.getGender();
        cacheUserInfo.birthday = FormatUtil.parseTimeMsFromYYYYMMDD(userInfo.getBirthday());
        cacheUserInfo.collegeId = userInfo.getCollegeId();
        cacheUserInfo.collegeName = userInfo.getCollegeName();
        cacheUserInfo.height = (int) userInfo.getHeight();

        return cacheUserInfo;
    }

    @Override
    public String toString() {
        // Lists every field, and merge's same-object log prints it.
        return "CacheUserInfo{" +
                "userId=" + userId +
                ", username='" + username + '\'' +
                ", gender=" + gender +
                ", avatar='" + avatar + '\'' +
                ", birthday=" + birthday +
                ", collegeId=" + collegeId +
                ", collegeName='" + collegeName + '\'' +
                ", height=" + height +
                ", sign='" + sign + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                ", lastModify=" + lastModify +
                '}';
    }
}
