/*
 * Holds one user post in client form, built from either the API post object or the older UGCData
 * object, and can turn back into UGCData. Each attachment goes through Attach.valueOf and the
 * author through UserInfo.valueOf, with a null source field giving a null result rather than an
 * empty object.
 */
package com.evnotec.xiaomaiquan.common.entity.format;

import com.evnotec.xiaomaiquan.common.entity.api.ApiUgcInfo;
import com.evnotec.xiaomaiquan.moudle.meet.UGCData;
import com.evnotec.xiaomaiquan.utils.CollectionsUtil;

import java.util.ArrayList;

public class UgcInfo {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_VIDEO = 4;

    /**
     * Member-less marker; values in type are copied unchecked from the source.
     */
    @interface TypeDefine {
    }

    public long ugcId;
    public @TypeDefine
    int type;
    public long userId;
    public String content;
    public ArrayList<String> images;
    public Attach bgImage;
    public Attach voice;
    public Attach video;
    public Attach bgMusic;
    public int status;
    public int checkStatus;
    public UserInfo userInfo;

    public static UgcInfo valueOf(ApiUgcInfo apiUgcInfo) {
        UgcInfo ugcInfo = new UgcInfo();
        ugcInfo.ugcId = apiUgcInfo.ugc_id;
        ugcInfo.type = apiUgcInfo.type;
        ugcInfo.userId = apiUgcInfo.user_id;
        ugcInfo.content = apiUgcInfo.content;
        ugcInfo.images = CollectionsUtil.newArrayListOrNull(apiUgcInfo.image);
        ugcInfo.bgImage = apiUgcInfo.bg_image == null ? null : Attach.valueOf((apiUgcInfo.bg_image));
        ugcInfo.voice = apiUgcInfo.voice == null ? null : Attach.valueOf(apiUgcInfo.voice);
        ugcInfo.video = apiUgcInfo.video == null ? null : Attach.valueOf(apiUgcInfo.video);
        ugcInfo.bgMusic = apiUgcInfo.bg_music == null ? null : Attach.valueOf(apiUgcInfo.bg_music);
        ugcInfo.status = apiUgcInfo.status;
        ugcInfo.checkStatus = apiUgcInfo.check_status;
        // A nested author is converted through the ApiUserInfo path of UserInfo, which scales its
        // second-based times to milliseconds.
        ugcInfo.userInfo = apiUgcInfo.user_info != null ? UserInfo.valueOf(apiUgcInfo.user_info) : null;

        return ugcInfo;
    }

    /**
     * images and checkStatus are not set on this path, so they stay null and 0.
     */
    public static UgcInfo valueOf(UGCData ugcData) {
        UgcInfo ugcInfo = new UgcInfo();
        ugcInfo.ugcId = ugcData.ugc_id;
        ugcInfo.type = ugcData.type;
        ugcInfo.userId = ugcData.user_id;
        ugcInfo.content = ugcData.content;
        ugcInfo.bgImage = ugcData.bg_image == null ? null : Attach.valueOf((ugcData.bg_image));
        ugcInfo.voice = ugcData.voice == null ? null : Attach.valueOf(ugcData.voice);
        ugcInfo.video = ugcData.video == null ? null : Attach.valueOf(ugcData.video);
        ugcInfo.bgMusic = ugcData.bg_music == null ? null : Attach.valueOf(ugcData.bg_music);
        ugcInfo.status = ugcData.status;
        ugcInfo.userInfo = ugcData.user_info != null ? UserInfo.valueOf(ugcData.user_info) : null;
        return ugcInfo;
    }

    /**
     * Only ugc_id, type, user_id, content, status and the four attachments are written; images,
     * checkStatus and userInfo do not carry over, and attachment durations pass through
     * Attach.toUGCAttach, dropping sub-second parts.
     */
    public UGCData toUGCData() {
        UGCData ugcData = new UGCData();
        ugcData.ugc_id = ugcId;
        ugcData.type = type;
        ugcData.user_id = userId;
        ugcData.content = content;
        // Each attachment is converted only when present, so absent ones keep whatever default
        // UGCData gives them.
        if (bgImage != null) {
            ugcData.bg_image = bgImage.toUGCAttach();
        }
        if (voice != null) {
            ugcData.voice = voice.toUGCAttach();
        }
        if (video != null) {
            ugcData.video = video.toUGCAttach();
        }
        if (bgMusic != null) {
            ugcData.bg_music = bgMusic.toUGCAttach();
        }
        ugcData.status = status;
        return ugcData;
    }
}
