/*
 * Plain mutable holder of sign-up fields, with a getter and setter for each and no validation. It
 * is Serializable, so the whole object, including the nested LocalImage, is written out together.
 * Numeric fields start at 0 and the others at null until set.
 */
package com.evnotec.xiaomaiquan.bean;

import java.io.Serializable;

/**
 * Sign-up state carried between the login and registration screens (Intent extra).
 */
public class RegistInfoBean implements Serializable {

    private String access_token;
    private String auth_nick_name;
    /**
     * An int with no range check, so an unset value cannot be told apart from one set to 0.
     */
    private int auth_type;
    private String avatar;
    private String birthday;
    private int gender;
    private String nick_name;
    private String openid;
    private String phone;
    private String smscode;
    /**
     * LocalImage is Serializable, so this field serializes with the bean. A field of a
     * non-serializable type added here would make serialization throw NotSerializableException
     * unless it is marked transient.
     */
    private LocalImage ugcImage;
    private String ugcWords;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getAuth_nick_name() {
        return auth_nick_name;
    }

    public void setAuth_nick_name(String auth_nick_name) {
        this.auth_nick_name = auth_nick_name;
    }

    public int getAuth_type() {
        return auth_type;
    }

    public void setAuth_type(int auth_type) {
        this.auth_type = auth_type;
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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSmscode() {
        return smscode;
    }

    public void setSmscode(String smscode) {
        this.smscode = smscode;
    }

    public LocalImage getUgcImage() {
        return ugcImage;
    }

    public void setUgcImage(LocalImage ugcImage) {
        this.ugcImage = ugcImage;
    }

    public String getUgcWords() {
        return ugcWords;
    }

    public void setUgcWords(String ugcWords) {
        this.ugcWords = ugcWords;
    }
}
