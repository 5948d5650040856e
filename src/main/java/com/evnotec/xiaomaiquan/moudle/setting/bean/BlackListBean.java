/*
 * Describes one blacklisted user: id, nickname, avatar and a gender code.
 */
package com.evnotec.xiaomaiquan.moudle.setting.bean;

public class BlackListBean {

     public long user_id;

    public String nick_name;


    public String avatar;


    public int gender;

}
