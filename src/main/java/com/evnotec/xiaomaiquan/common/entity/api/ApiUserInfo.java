/*
 * Holds a user's profile as the API returns it, in public fields: contact and profile data,
 * location, activity times and counters, moderation state and bound accounts. Flags are plain ints
 * and times are longs, and nothing here converts or validates them.
 */
package com.evnotec.xiaomaiquan.common.entity.api;

import java.util.ArrayList;

/**
 * 用户信息结构
 */
public class ApiUserInfo {

    public String phone;
    public String nick_name;
    public String avatar;
    public int gender;
    public String birthday;
    public long college_id;
    public String sign;
    public ArrayList<String> tags;
    public ArrayList<String> interests;
    /**
     * Coordinates stay strings, like lng and lat in CacheUserInfo, though this field is spelled
     * lon.
     */
    public String lon;
    public String lat;
    public String location;
    public long user_id;
    public long nice_time;
    public int nice_num;
    public int nice_me;
    public String college_name;
    public int height;
    public int has_nice;

    public ApiUserBind user_bind;

    public int allow_ugc;
    public int checked_ugc;
    /**
     * 拉黑时间
     */
    public long sealup_time;
    /**
     * 0-用户未禁言 1-系统屏蔽禁言时间 2-后台屏蔽禁言时间 3-主动屏蔽禁言时间
     */
    public int not_speak_option;

    public long not_speak_time;
    public long last_access_time;
    public long last_msg_time;

    public int is_alrblack;
    public int is_onblack;

    public int meet_option;

    public ArrayList<String> topics;

    public int send_msg_num;

    public long mod_time;
}
