package com.evnotec.xiaomaiquan.moudle;

public class LoginOtherBean {

    public String access_token;
    public String openid;
    public String name;
    public String iconurl;
    public int gender;
    public int auth_type;

    @Override
    public String toString() {
        return "LoginOtherBean{" +
                "access_token='" + access_token + '\'' +
                ", openid='" + openid + '\'' +
                ", name='" + name + '\'' +
                ", iconurl='" + iconurl + '\'' +
                ", gender=" + gender +
                ", auth_type=" + auth_type +
                '}';
    }
}
