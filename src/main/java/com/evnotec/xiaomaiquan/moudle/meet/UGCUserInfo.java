/*
 * Deprecated plain data holder for a user profile, with public fields for identity, location
 * coordinates, college and several integer flags, and no behaviour.
 */
package com.evnotec.xiaomaiquan.moudle.meet;

import java.util.Date;

@Deprecated
public class UGCUserInfo {
    public long user_id;
    public String nick_name;
    public String avatar;
    public int height;
    public int gender;
    public Date birthday;
    public String location;
    public double lat;
    public double lon;
    public int college_id;
    public String college_name;
    public int is_onblack;
    public int is_alrblack;
    public int has_nice;
    public int nice_me;
    public long mod_time;
}
