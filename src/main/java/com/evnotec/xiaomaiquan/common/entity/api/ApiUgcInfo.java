/*
 * Holds one user-generated post from the API: ids, type, two review-state ints, text, four
 * ApiAttach media slots, a string list of images and the author's ApiUserInfo.
 */
package com.evnotec.xiaomaiquan.common.entity.api;

import java.util.ArrayList;

public class ApiUgcInfo {

    public long ugc_id;
    public long user_id;
    public int type;
    public int status;//状态: 1- 审核中  2- 审核通过(默认) 3- 不通过
    public int check_status; //0- 未审核(默认) 1- 审核中 2- 审核通过 3- 审核不通过,重新审核  4- 方案不通过

    public String content;
    public ApiAttach voice;
    public ApiAttach bg_image;
    public ApiAttach bg_music;
    public ApiAttach video;
    public ArrayList<String> image;

    public ApiUserInfo user_info;
}
