package com.evnotec.xiaomaiquan.moudle.meet.bean;

/**
 * A message ("留言") left on a post: sent as Friend/message(uid, msg, thumb, ugc_id).
 */
public class SubmitCommentBean {
    private long uid;
    private String msg;
    private String thumb;
    private long ugc_id;

    public long getUid() {
        return uid;
    }

    public String getMsg() {
        return msg;
    }

    public String getThumb() {
        return thumb;
    }

    public long getUgc_id() {
        return ugc_id;
    }
}
