/*
 * Models one post with its ids, author, text, status, type code and optional video, voice,
 * background image and music attachments.
 */
package com.evnotec.xiaomaiquan.moudle.meet;

@Deprecated
public class UGCData {
    public long ugc_id;
    public long user_id;
    public String content;
    public UGCAttach video;
    public UGCAttach voice;
    public UGCAttach bg_image;
    public UGCAttach bg_music;
    public UGCUserInfo user_info;
    public int status;
    public int type;
    public boolean isInMeet;
}
