/*
 * Holds the list of blacklisted users returned under the user_list field.
 */
package com.evnotec.xiaomaiquan.moudle.setting.bean;

import java.util.List;

public class BlackListArrayBean {

     public List<BlackListBean> user_list;
}
