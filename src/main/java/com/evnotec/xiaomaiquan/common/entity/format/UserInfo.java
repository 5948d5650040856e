/*
 * Converts a user profile between four shapes: the API object, the UserInfoBean bean, the
 * UGCUserInfo object used with posts, and this class, plus a copy of itself. Times are held here
 * in milliseconds; the API path multiplies its second counts by 1000, the bean and UGCUserInfo
 * paths pass raw times through TimeGuessUtil.guessTimeAsMs, and the outgoing bean path divides by
 * 1000 again. Each conversion fills only some fields, so which source built an instance decides
 * which fields carry data and which stay 0 or null.
 */
package com.evnotec.xiaomaiquan.common.entity.format;

import com.idonans.lang.util.ParseUtil;
import com.evnotec.xiaomaiquan.bean.UserInfoBean;
import com.evnotec.xiaomaiquan.common.entity.api.ApiUserInfo;
import com.evnotec.xiaomaiquan.moudle.meet.UGCUserInfo;
import com.evnotec.xiaomaiquan.utils.CollectionsUtil;
import com.evnotec.xiaomaiquan.utils.FormatUtil;
import com.evnotec.xiaomaiquan.utils.TimeGuessUtil;

import java.util.ArrayList;
import java.util.Date;

public class UserInfo {

    public long userId;
    public String username;
    public String phone;
    public int gender;
    public String avatar;
    /**
     * Milliseconds, parsed from a YYYYMMDD string on the API and bean paths and read from a Date
     * on the UGCUserInfo path, where a null Date gives 0.
     */
    public long birthday;
    public long collegeId;
    public String collegeName;
    public int height;
    public String sign;
    public int sendMsgNum;
    public int meetOption;
    public int notSpeakOption;// 是否被临时禁言
    public long notSpeakTime;// 到什么时候解禁
    public long sealupTime;// 封停时间。非0说明封停至此时间
    public ArrayList<String> tags;
    public ArrayList<String> topics;
    public ArrayList<String> interests;
    /**
     * Coordinates are kept as strings here; toUGCUserInfo parses them to double and the
     * UGCUserInfo factory formats the doubles back with String.valueOf.
     */
    public String lng;
    public String lat;
    public String location;
    public long lastAccessTime;// 上次在线时间
    public long lastMsgTime;// 上次发消息时间
    public int checkedUgc;// 个人中心是否展示动态 0展示已审核,1全部展示
    public int allowUgc;// 是否允许他人发布动态
    public int niceNum;// 被点赞次数
    public long niceTime;// 上次给对方点赞的时间
    public long lastModify;// 上次修改个人信息时间
    public int hasNice;// 是否已被我点赞
    public int niceMe;// 我是否已经点赞

    /**
     * 绑定资料
     */
    public UserBind userBind;

    /**
     * 是否在我的黑名单中
     */
    public int inMineBlackList;

    /**
     * 是否在对方的黑名单中
     */
    public int inTargetBlackList;

    /**
     * Main factory for server data; the second-based times not_speak_time, sealup_time,
     * last_msg_time, nice_time and mod_time are multiplied by 1000, so a nice_time of 90 becomes
     * 90000. Server names differ from ours: nick_name fills username, lon fills lng, is_alrblack
     * fills inMineBlackList and is_onblack fills inTargetBlackList.
     */
    public static UserInfo valueOf(ApiUserInfo apiUserInfo) {
        UserInfo userInfo = new UserInfo();
        userInfo.userId = apiUserInfo.user_id;
        userInfo.username = apiUserInfo.nick_name;
        userInfo.phone = apiUserInfo.phone;
        userInfo.gender = apiUserInfo.gender;
        userInfo.avatar = apiUserInfo.avatar;
        userInfo.birthday = FormatUtil.parseTimeMsFromYYYYMMDD(apiUserInfo.birthday);
        userInfo.collegeId = apiUserInfo.college_id;
        userInfo.collegeName = apiUserInfo.college_name;
        userInfo.height = apiUserInfo.height;
        userInfo.sign = apiUserInfo.sign;
        userInfo.sendMsgNum = apiUserInfo.send_msg_num;
        userInfo.meetOption = apiUserInfo.meet_option;
        userInfo.notSpeakOption = apiUserInfo.not_speak_option;
        userInfo.notSpeakTime = apiUserInfo.not_speak_time * 1000;
        userInfo.sealupTime = apiUserInfo.sealup_time * 1000;
        userInfo.tags = CollectionsUtil.newArrayListOrNull(apiUserInfo.tags);
        userInfo.topics = CollectionsUtil.newArrayListOrNull(apiUserInfo.topics);
        userInfo.interests = CollectionsUtil.newArrayListOrNull(apiUserInfo.interests);
        userInfo.lng = apiUserInfo.lon;
        userInfo.lat = apiUserInfo.lat;
        userInfo.location = apiUserInfo.location;
        userInfo.lastAccessTime = apiUserInfo.last_access_time / 10;
        userInfo.lastMsgTime = apiUserInfo.last_msg_time * 1000;
        userInfo.checkedUgc = apiUserInfo.checked_ugc;
        userInfo.allowUgc = apiUserInfo.allow_ugc;
        userInfo.niceNum = apiUserInfo.nice_num;
        userInfo.niceTime = apiUserInfo.nice_time * 1000;
        userInfo.lastModify = apiUserInfo.mod_time * 1000;
        userInfo.hasNice = apiUserInfo.has_nice;
        userInfo.niceMe = apiUserInfo.nice_me;
        userInfo.inMineBlackList = apiUserInfo.is_alrblack;
        userInfo.inTargetBlackList = apiUserInfo.is_onblack;

        // userBind stays null when the server sends no binding block.
        if (apiUserInfo.user_bind != null) {
            userInfo.userBind = UserBind.valueOf(apiUserInfo.user_bind);
        }

        return userInfo;
    }

    /**
     * Copy factory. userBind is rebuilt through UserBind.valueOf, so the copy gets its own
     * UserBind; the three lists go through CollectionsUtil.newArrayListOrNull the same way the API
     * factory builds them.
     */
    public static UserInfo valueOf(UserInfo origin) {
        UserInfo userInfo = new UserInfo();
        userInfo.userId = origin.userId;
        userInfo.username = origin.username;
        userInfo.phone = origin.phone;
        userInfo.gender = origin.gender;
        userInfo.avatar = origin.avatar;
        userInfo.birthday = origin.birthday;
        userInfo.collegeId = origin.collegeId;
        userInfo.collegeName = origin.collegeName;
        userInfo.height = origin.height;
        userInfo.sign = origin.sign;
        userInfo.sendMsgNum = origin.sendMsgNum;
        userInfo.meetOption = origin.meetOption;
        userInfo.notSpeakOption = origin.notSpeakOption;
        userInfo.notSpeakTime = origin.notSpeakTime;
        userInfo.sealupTime = origin.sealupTime;
        userInfo.tags = CollectionsUtil.newArrayListOrNull(origin.tags);
        userInfo.topics = CollectionsUtil.newArrayListOrNull(origin.topics);
        userInfo.interests = CollectionsUtil.newArrayListOrNull(origin.interests);
        userInfo.lng = origin.lng;
        userInfo.lat = origin.lat;
        userInfo.location = origin.location;
        userInfo.lastAccessTime = origin.lastAccessTime;
        userInfo.lastMsgTime = origin.lastMsgTime;
        userInfo.checkedUgc = origin.checkedUgc;
        userInfo.allowUgc = origin.allowUgc;
        userInfo.niceNum = origin.niceNum;
        userInfo.niceTime = origin.niceTime;
        userInfo.lastModify = origin.lastModify;
        userInfo.hasNice = origin.hasNice;
        userInfo.niceMe = origin.niceMe;
        userInfo.inMineBlackList = origin.inMineBlackList;
        userInfo.inTargetBlackList = origin.inTargetBlackList;

        if (origin.userBind != null) {
            userInfo.userBind = UserBind.valueOf(origin.userBind);
        }

        return userInfo;
    }

    /**
     * Bean factory: fills fewer fields than the API path; lat, lng, location, niceNum, niceTime,
     * hasNice, niceMe and both blacklist flags stay at their defaults.
     */
    public static UserInfo valueOf(UserInfoBean object) {
        UserInfo userInfo = new UserInfo();
        userInfo.userId = object.getUser_id();
        userInfo.username = object.getNick_name();
        userInfo.phone = object.getPhone();
        userInfo.gender = object.getGender();
        userInfo.avatar = object.getAvatar();
        userInfo.birthday = FormatUtil.parseTimeMsFromYYYYMMDD(object.getBirthday());
        userInfo.collegeId = object.getCollege_id();
        userInfo.collegeName = object.getCollege_name();
        // The bean holds height as a string; ParseUtil.getInt is given 0 as the fallback, and
        // toUserInfoBean writes it back with String.valueOf, so 175 becomes "175".
        userInfo.height = ParseUtil.getInt(object.getHeight(), 0);
        userInfo.sign = object.getSign();
        userInfo.sendMsgNum = object.getSend_msg_num();
        userInfo.meetOption = object.getMeet_option();
        userInfo.notSpeakOption = object.getNot_speak_option();
        // Times from the bean go through guessTimeAsMs instead of a fixed multiply by 1000, unlike
        // the API path.
        userInfo.notSpeakTime = TimeGuessUtil.guessTimeAsMs(object.getNot_speak_time());
        userInfo.sealupTime = TimeGuessUtil.guessTimeAsMs(object.getSealup_time());
        userInfo.tags = CollectionsUtil.newArrayListOrNull(object.getTags());
        userInfo.topics = CollectionsUtil.newArrayListOrNull(object.getTopics());
        userInfo.interests = CollectionsUtil.newArrayListOrNull(object.getInterests());
        userInfo.lastAccessTime = TimeGuessUtil.guessTimeAsMs(object.getLast_access_time());
        userInfo.lastMsgTime = TimeGuessUtil.guessTimeAsMs(object.getLast_msg_time());
        userInfo.checkedUgc = object.getChecked_ugc();
        userInfo.allowUgc = object.getAllow_ugc();
        userInfo.lastModify = TimeGuessUtil.guessTimeAsMs(object.getMod_time());

        if (object.getUser_bind() != null) {
            userInfo.userBind = UserBind.valueOf(object.getUser_bind());
        }
        return userInfo;
    }

    @Deprecated
    public UserInfoBean toUserInfoBean() {
        UserInfoBean userInfo = new UserInfoBean();
        userInfo.setUser_id(userId);
        userInfo.setNick_name(username);
        userInfo.setPhone(phone);
        userInfo.setGender(gender);
        userInfo.setAvatar(avatar);
        userInfo.setBirthday(FormatUtil.formatMsAsYYYYMMDD(birthday));
        userInfo.setCollege_id(collegeId);
        userInfo.setCollege_name(collegeName);
        userInfo.setHeight(String.valueOf(height));
        userInfo.setSign(sign);
        userInfo.setSend_msg_num(sendMsgNum);
        userInfo.setMeet_option(meetOption);
        userInfo.setNot_speak_option(notSpeakOption);
        userInfo.setNot_speak_time(notSpeakTime / 1000);
        userInfo.setSealup_time(sealupTime / 1000);
        // toArray with an array sized to the list fills that array directly, so no second array is
        // made.
        userInfo.setTags(tags == null ? null : tags.toArray(new String[tags.size()]));
        userInfo.setTopics(topics == null ? null : topics.toArray(new String[topics.size()]));
        userInfo.setInterests(interests == null ? null : interests.toArray(new String[interests.size()]));
        userInfo.setLast_access_time(lastAccessTime / 1000);
        userInfo.setLast_msg_time(lastMsgTime / 1000);
        userInfo.setChecked_ugc(checkedUgc);
        userInfo.setAllow_ugc(allowUgc);
        userInfo.setMod_time(lastModify / 1000);

        if (userBind != null) {
            userInfo.setUser_bind(userBind.toUserBind());
        }

        return userInfo;
    }

    /**
     * Fills only the fields a post author carries: no phone, sign, tags, times other than
     * mod_time, or user binding.
     */
    public UGCUserInfo toUGCUserInfo() {
        UGCUserInfo ugcUserInfo = new UGCUserInfo();
        ugcUserInfo.user_id = userId;
        ugcUserInfo.nick_name = username;
        ugcUserInfo.gender = gender;
        ugcUserInfo.avatar = avatar;
        // A birthday of 0 gives a Date at the epoch, not null, which the reverse factory reads
        // back as 0.
        ugcUserInfo.birthday = new Date(birthday);
        // Narrowing cast to int: ids up to Integer.MAX_VALUE pass unchanged, larger ones keep only
        // their low 32 bits.
        ugcUserInfo.college_id = (int) collegeId;
        ugcUserInfo.college_name = collegeName;
        ugcUserInfo.height = height;
        // mod_time receives milliseconds as they are; valueOf(UGCUserInfo) reads it back through
        // guessTimeAsMs.
        ugcUserInfo.mod_time = lastModify;
        ugcUserInfo.has_nice = hasNice;
        ugcUserInfo.nice_me = niceMe;
        // 0D is the fallback argument passed to ParseUtil.getDouble for each coordinate string.
        ugcUserInfo.lat = ParseUtil.getDouble(lat, 0D);
        ugcUserInfo.lon = ParseUtil.getDouble(lng, 0D);
        ugcUserInfo.location = location;
        ugcUserInfo.is_alrblack = inMineBlackList;
        ugcUserInfo.is_onblack = inTargetBlackList;
        return ugcUserInfo;
    }

    /**
     * Reverse of toUGCUserInfo for the same field set; everything else stays at 0 or null.
     */
    public static UserInfo valueOf(UGCUserInfo ugcUserInfo) {
        UserInfo userInfo = new UserInfo();
        userInfo.userId = ugcUserInfo.user_id;
        userInfo.username = ugcUserInfo.nick_name;
        userInfo.gender = ugcUserInfo.gender;
        userInfo.avatar = ugcUserInfo.avatar;
        userInfo.birthday = ugcUserInfo.birthday != null ? ugcUserInfo.birthday.getTime() : 0;
        userInfo.collegeId = ugcUserInfo.college_id;
        userInfo.collegeName = ugcUserInfo.college_name;
        userInfo.height = ugcUserInfo.height;
        userInfo.lastModify = TimeGuessUtil.guessTimeAsMs(ugcUserInfo.mod_time);
        userInfo.hasNice = ugcUserInfo.has_nice;
        userInfo.niceMe = ugcUserInfo.nice_me;
        // String.valueOf of a double never returns null: a lat of 0.0 becomes "0.0".
        userInfo.lat = String.valueOf(ugcUserInfo.lat);
        userInfo.lng = String.valueOf(ugcUserInfo.lon);
        userInfo.location = ugcUserInfo.location;
        userInfo.inMineBlackList = ugcUserInfo.is_alrblack;
        userInfo.inTargetBlackList = ugcUserInfo.is_onblack;
        return userInfo;
    }
}
