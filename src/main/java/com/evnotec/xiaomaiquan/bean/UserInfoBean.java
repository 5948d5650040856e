/*
 * Mutable value object for a user, with one getter and setter per field and no validation. Field
 * names follow the API's snake_case keys, so under name-based JSON mapping, renaming a field
 * changes the key it maps to. It is not Serializable. Array fields and the nested binding object
 * are stored and returned by reference.
 */
package com.evnotec.xiaomaiquan.bean;

/**
 * User data (snake_case, as the API sends it) of Account/checkcode, register, oauth2login and
 * Member/editinfo; also kept in the old session format.
 */
public class UserInfoBean {

    /**
     * A long rather than an int, so ids beyond the int range fit. It is 0 when unset.
     */
    private long user_id;
    private String nick_name;
    private String phone;
    private int gender;
    private String avatar;
    private String birthday;
    private long college_id;
    private String college_name;
    /**
     * Kept as a String as sent, not as a number, so callers must parse it themselves.
     */
    private String height;
    private String sign;
    /**
     * An int counter stored as given, with no bounds handling here.
     */
    private int send_msg_num;
    /**
     * meet_option and not_speak_option are ints, like checked_ugc and allow_ugc below. They are
     * stored with no range check, and the callers decide what each value means.
     */
    private int meet_option;
    private int not_speak_option;
    /**
     * Time values are plain longs, and this class does not fix their unit or epoch.
     */
    private long not_speak_time;
    private long sealup_time;
    /**
     * tags, topics and interests may be null when unset. Setters store the caller's array and
     * getters return that same array, so changing its elements changes this bean.
     */
    private String[] tags;
    private String[] topics;
    private String[] interests;
    private long last_access_time;
    private long last_msg_time;
    private int checked_ugc;
    private int allow_ugc;
    private long mod_time;
    /**
     * Null until set. It holds one name per kind of linked account, and each name may be null.
     */
    private UserBind user_bind;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public long getCollege_id() {
        return college_id;
    }

    public void setCollege_id(long college_id) {
        this.college_id = college_id;
    }

    public String getCollege_name() {
        return college_name;
    }

    public void setCollege_name(String college_name) {
        this.college_name = college_name;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getSend_msg_num() {
        return send_msg_num;
    }

    public void setSend_msg_num(int send_msg_num) {
        this.send_msg_num = send_msg_num;
    }

    public int getMeet_option() {
        return meet_option;
    }

    public void setMeet_option(int meet_option) {
        this.meet_option = meet_option;
    }

    public int getNot_speak_option() {
        return not_speak_option;
    }

    public void setNot_speak_option(int not_speak_option) {
        this.not_speak_option = not_speak_option;
    }

    public long getNot_speak_time() {
        return not_speak_time;
    }

    public void setNot_speak_time(long not_speak_time) {
        this.not_speak_time = not_speak_time;
    }

    public long getSealup_time() {
        return sealup_time;
    }

    public void setSealup_time(long sealup_time) {
        this.sealup_time = sealup_time;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getTags() {
        return tags;
    }

    /**
     * Keeps a reference to the given array, so later changes by the caller show through here.
     */
    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String[] getTopics() {
        return topics;
    }

    public void setTopics(String[] topics) {
        this.topics = topics;
    }

    public String[] getInterests() {
        return interests;
    }

    public void setInterests(String[] interests) {
        this.interests = interests;
    }

    public long getLast_access_time() {
        return last_access_time;
    }

    public void setLast_access_time(long last_access_time) {
        this.last_access_time = last_access_time;
    }

    public long getLast_msg_time() {
        return last_msg_time;
    }

    public void setLast_msg_time(long last_msg_time) {
        this.last_msg_time = last_msg_time;
    }

    public int getChecked_ugc() {
        return checked_ugc;
    }

    public void setChecked_ugc(int checked_ugc) {
        this.checked_ugc = checked_ugc;
    }

    public int getAllow_ugc() {
        return allow_ugc;
    }

    public void setAllow_ugc(int allow_ugc) {
        this.allow_ugc = allow_ugc;
    }

    public long getMod_time() {
        return mod_time;
    }

    public void setMod_time(long mod_time) {
        this.mod_time = mod_time;
    }

    /**
     * May return null when no binding data was set.
     */
    public UserBind getUser_bind() {
        return user_bind;
    }

    public void setUser_bind(UserBind user_bind) {
        this.user_bind = user_bind;
    }

    /**
     * Three independent name fields with no link between them, so any subset can be set.
     */
    public static class UserBind {

        private String wb_name;
        private String wx_name;
        private String qq_name;

        public String getWb_name() {
            return wb_name;
        }

        public void setWb_name(String wb_name) {
            this.wb_name = wb_name;
        }

        public String getWx_name() {
            return wx_name;
        }

        public void setWx_name(String wx_name) {
            this.wx_name = wx_name;
        }

        public String getQq_name() {
            return qq_name;
        }

        public void setQq_name(String qq_name) {
            this.qq_name = qq_name;
        }
    }
}
