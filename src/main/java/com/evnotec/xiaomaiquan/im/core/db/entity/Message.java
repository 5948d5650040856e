/*
 * Holds one message, with groups of fields for text, image, voice, video, location, a shared UGC
 * item, a list of custom strings, and send, read and revert status. As in Conversation, numeric
 * fields start at -1 and string and list fields start at null, meaning "not set". merge and
 * toContentValues check each field against the same threshold, so a value that merge ignores is
 * also left out of the column map. Strings count as unset when null or empty. Image and video
 * sizes are only taken as a width and height pair. A changed id, conversation id, server msgId or
 * server time is logged by merge, but the new value still replaces the old one.
 */
package com.evnotec.xiaomaiquan.im.core.db.entity;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evnotec.xiaomaiquan.im.core.DataFormat;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * 消息
 */
public class Message {
    /**
     * 消息本地id
     */
    public long id = -1;
    /**
     * 会话id
     */
    public long conversationId = -1;
    /**
     * 消息服务器唯一id
     */
    public long msgId = -1;
    /**
     * 消息服务器时间
     */
    public long msgServerTime = -1;
    /**
     * 发送消息的用户id
     */
    public long fromUserId = -1;
    /**
     * 接收消息的用户id
     */
    public long toUserId = -1;
    /**
     * 本地时间
     */
    public long msgLocalTime = -1;

    /**
     * 消息类型
     */
    public int msgType = -1;
    /**
     * 文本消息
     */
    public String msgText;
    /**
     * 图片消息标题
     */
    public String msgTitle;
    /**
     * 服务器端缩略图
     */
    public String msgImageServerThumb;
    /**
     * 服务器端图片
     */
    public String msgImageServerUrl;
    /**
     * 本地图片
     */
    public String msgImageLocalUrl;


    /**
     * 图片的宽度
     */
    public int msgImageWidth = -1;
    /**
     * 图片的高度
     */
    public int msgImageHeight = -1;
    /**
     * 图片大小
     */
    public long msgImageFileSize = -1;

    /**
     * 服务器端语音链接地址
     */
    public String msgVoiceServerUrl;
    /**
     * 本地语音链接地址
     */
    public String msgVoiceLocalUrl;
    /**
     * 语音时长
     */
    public long msgVoiceDuration = -1;
    /**
     * 语音文件大小
     */
    public long msgVoiceFileSize = -1;


    /**
     * 服务器端缩略图
     */
    public String msgVideoServerThumb;
    /**
     * 服务器端视频地址
     */
    public String msgVideoServerUrl;
    /**
     * 本地视频地址
     */
    public String msgVideoLocalUrl;
    /**
     * 视频的宽度
     */
    public int msgVideoWidth = -1;
    /**
     * 高度
     */
    public int msgVideoHeight = -1;
    /**
     * 视频时长
     */
    public long msgVideoDuration = -1;
    /**
     * 视频文件大小
     */
    public long msgVideoFileSize = -1;

    /**
     * 位置名称
     */
    public String msgLocationTitle;
    /**
     * 地图纬度
     */
    public String msgLocationLat;
    /**
     * 地图经度
     */
    public String msgLocationLng;
    /**
     * 地图放大比例
     */
    public int msgLocationZoom = -1;
    /**
     * 位置详细地址
     */
    public String msgLocationAddress;


    /**
     * 分享的UGC id
     */
    public long msgUgcId = -1;
    /**
     * 分享的UGC的用户用户id
     */
    public long msgUgcUserId = -1;
    /**
     * 缩略图
     */
    public String msgUgcServerThumb;
    /**
     * 分享的被赞次数
     */
    public long msgUgcNiceNum = -1;
    /**
     * 这个ugc的归属人
     */
    public long msgFromUserId = -1;
    /**
     * 第几次约会
     */
    public long msgNumber = -1;
    /**
     * 自定义消息集合
     */
    public ArrayList<String> msgMsgs;


    /**
     * 发送状态
     **/
    public int sendStatus = -1;
    /**
     * 阅读状态
     **/
    public int readStatus = -1;
    /**
     * 是否撤回
     **/
    public int revertStatus = -1;

    /**
     * Shows the identifiers and the three status fields only, leaving out the message content.
     */
    public String toShortString() {
        return String.format("<id:%s, msgId:%s, conversationId:%s, fromUserId:%s, toUserId:%s sendStatus:%s, readStatus:%s, revertStatus:%s>",
                id, msgId, conversationId, fromUserId, toUserId, sendStatus, readStatus, revertStatus);
    }

    /**
     * Delegates to toShortString, so string concatenation and logging print the short form.
     */
    @Override
    @NonNull
    public String toString() {
        return toShortString();
    }

    /**
     * Copies the set fields of the argument onto this message, field by field, using the threshold
     * noted at each group. A null argument fails with NullPointerException at the first field
     * read.
     */
    public void merge(Message message) {
        if (message == this) return;
        // For these four identity fields, a differing existing value is only logged with Timber.e
        // and is then overwritten.
        if (message.id > 0) {
            if (id > 0 && id != message.id) {
                Timber.e("merge message id changed. message id: %s -> %s", id, message.id);
            }
            id = message.id;
        }
        if (message.conversationId > 0) {
            if (conversationId > 0 && conversationId != message.conversationId) {
                Timber.e("merge message conversation changed. conversation id: %s -> %s", conversationId, message.conversationId);
            }
            conversationId = message.conversationId;
        }
        if (message.msgId > 0) {
            if (msgId > 0 && msgId != message.msgId) {
                Timber.e("merge message server msg id changed. server msgId: %s -> %s", msgId, message.msgId);
            }
            msgId = message.msgId;
        }
        if (message.msgServerTime > 0) {
            if (msgServerTime > 0 && msgServerTime != message.msgServerTime) {
                Timber.e("merge message msgServerTime changed. msgServerTime: %s -> %s", msgServerTime, message.msgServerTime);
            }
            msgServerTime = message.msgServerTime;
        }
        // From here, plain positive values overwrite without any logging.
        if (message.fromUserId > 0) {
            fromUserId = message.fromUserId;
        }
        if (message.toUserId > 0) {
            toUserId = message.toUserId;
        }
        if (message.msgLocalTime > 0) {
            msgLocalTime = message.msgLocalTime;
        }
        // The threshold is > 0, so a type of 0 counts as unset here and in toContentValues.
        if (message.msgType > 0) {
            msgType = message.msgType;
        }
        // TextUtils.isEmpty treats both null and "" as unset, so an empty incoming string can
        // never clear existing text. This rule holds for every string field below.
        if (!TextUtils.isEmpty(message.msgText)) {
            msgText = message.msgText;
        }
        if (!TextUtils.isEmpty(message.msgTitle)) {
            msgTitle = message.msgTitle;
        }
        if (!TextUtils.isEmpty(message.msgImageServerThumb)) {
            msgImageServerThumb = message.msgImageServerThumb;
        }
        if (!TextUtils.isEmpty(message.msgImageServerUrl)) {
            msgImageServerUrl = message.msgImageServerUrl;
        }
        if (!TextUtils.isEmpty(message.msgImageLocalUrl)) {
            msgImageLocalUrl = message.msgImageLocalUrl;
        }
        // Width and height are copied only together. If just one is positive, an error is logged
        // and both old values are kept. For example, an incoming 640 x -1 leaves the current size
        // unchanged.
        if (message.msgImageWidth > 0 && message.msgImageHeight > 0) {
            msgImageWidth = message.msgImageWidth;
            msgImageHeight = message.msgImageHeight;
        } else if (message.msgImageWidth > 0 || message.msgImageHeight > 0) {
            Timber.e(new IllegalArgumentException("target msgImageWidth or msgImageHeight invalid ["
                    + message.msgImageWidth + ", " + message.msgImageHeight + "]"));
        }
        if (message.msgImageFileSize > 0) {
            msgImageFileSize = message.msgImageFileSize;
        }
        if (!TextUtils.isEmpty(message.msgVoiceServerUrl)) {
            msgVoiceServerUrl = message.msgVoiceServerUrl;
        }
        if (!TextUtils.isEmpty(message.msgVoiceLocalUrl)) {
            msgVoiceLocalUrl = message.msgVoiceLocalUrl;
        }
        if (message.msgVoiceDuration > 0) {
            msgVoiceDuration = message.msgVoiceDuration;
        }
        if (message.msgVoiceFileSize > 0) {
            msgVoiceFileSize = message.msgVoiceFileSize;
        }
        if (!TextUtils.isEmpty(message.msgVideoServerThumb)) {
            msgVideoServerThumb = message.msgVideoServerThumb;
        }
        if (!TextUtils.isEmpty(message.msgVideoServerUrl)) {
            msgVideoServerUrl = message.msgVideoServerUrl;
        }
        if (!TextUtils.isEmpty(message.msgVideoLocalUrl)) {
            msgVideoLocalUrl = message.msgVideoLocalUrl;
        }
        // Video size follows the same pair rule as image size.
        if (message.msgVideoWidth > 0 && message.msgVideoHeight > 0) {
            msgVideoWidth = message.msgVideoWidth;
            msgVideoHeight = message.msgVideoHeight;
        } else if (message.msgVideoWidth > 0 || message.msgVideoHeight > 0) {
            Timber.e(new IllegalArgumentException("target msgVideoWidth or msgVideoHeight invalid ["
                    + message.msgVideoWidth + ", " + message.msgVideoHeight + "]"));
        }
        if (message.msgVideoDuration > 0) {
            msgVideoDuration = message.msgVideoDuration;
        }
        if (message.msgVideoFileSize > 0) {
            msgVideoFileSize = message.msgVideoFileSize;
        }
        if (!TextUtils.isEmpty(message.msgLocationTitle)) {
            msgLocationTitle = message.msgLocationTitle;
        }
        if (!TextUtils.isEmpty(message.msgLocationLat)) {
            msgLocationLat = message.msgLocationLat;
        }
        if (!TextUtils.isEmpty(message.msgLocationLng)) {
            msgLocationLng = message.msgLocationLng;
        }
        if (message.msgLocationZoom > 0) {
            msgLocationZoom = message.msgLocationZoom;
        }
        if (!TextUtils.isEmpty(message.msgLocationAddress)) {
            msgLocationAddress = message.msgLocationAddress;
        }
        // The UGC id and its user id need > 0, while the three fields below accept zero.
        if (message.msgUgcId > 0) {
            msgUgcId = message.msgUgcId;
        }
        if (message.msgUgcUserId > 0) {
            msgUgcUserId = message.msgUgcUserId;
        }
        if (!TextUtils.isEmpty(message.msgUgcServerThumb)) {
            msgUgcServerThumb = message.msgUgcServerThumb;
        }
        // Uses >= 0, so a count of zero likes is copied. The same applies to msgFromUserId and
        // msgNumber.
        if (message.msgUgcNiceNum >= 0) {
            msgUgcNiceNum = message.msgUgcNiceNum;
        }
        if (message.msgFromUserId >= 0) {
            msgFromUserId = message.msgFromUserId;
        }
        if (message.msgNumber >= 0) {
            msgNumber = message.msgNumber;
        }
        // The list reference itself is assigned, so both messages afterwards share the same
        // ArrayList, and changing one list changes the other. A non-null empty list is still
        // copied.
        if (message.msgMsgs != null) {
            msgMsgs = message.msgMsgs;
        }
        // The three status fields use >= 0, so status value 0 is applied.
        if (message.sendStatus >= 0) {
            sendStatus = message.sendStatus;
        }
        if (message.readStatus >= 0) {
            readStatus = message.readStatus;
        }
        if (message.revertStatus >= 0) {
            revertStatus = message.revertStatus;
        }
    }

    /**
     * Builds a column-to-value map holding only the set fields, using the same thresholds as
     * merge, so it can serve as a partial update.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (id > 0) {
            values.put("c_id", id);
        }
        // A missing conversation id is logged with Timber.e but does not stop the method. The map
        // is still returned, just without c_conversation.
        if (conversationId > 0) {
            values.put("c_conversation", conversationId);
        } else {
            Timber.e(new IllegalArgumentException("need conversation id " + conversationId));
        }
        if (msgId > 0) {
            values.put("c_msg_id", msgId);
        }
        if (msgServerTime > 0) {
            values.put("c_msg_server_time", msgServerTime);
        }
        if (fromUserId > 0) {
            values.put("c_from_user_id", fromUserId);
        }
        if (toUserId > 0) {
            values.put("c_to_user_id", toUserId);
        }
        if (msgLocalTime > 0) {
            values.put("c_msg_local_time", msgLocalTime);
        }
        if (msgType > 0) {
            values.put("c_msg_type", msgType);
        }
        if (!TextUtils.isEmpty(msgText)) {
            values.put("c_msg_text", msgText);
        }
        if (!TextUtils.isEmpty(msgTitle)) {
            values.put("c_msg_title", msgTitle);
        }
        if (!TextUtils.isEmpty(msgImageServerThumb)) {
            values.put("c_msg_image_server_thumb", msgImageServerThumb);
        }
        if (!TextUtils.isEmpty(msgImageServerUrl)) {
            values.put("c_msg_image_server_url", msgImageServerUrl);
        }
        if (!TextUtils.isEmpty(msgImageLocalUrl)) {
            values.put("c_msg_image_local_url", msgImageLocalUrl);
        }
        // Follows the same pair rule as merge: both columns are written, or neither is. A lone
        // positive side is logged and then dropped.
        if (msgImageWidth > 0 && msgImageHeight > 0) {
            values.put("c_msg_image_width", msgImageWidth);
            values.put("c_msg_image_height", msgImageHeight);
        } else if (msgImageWidth > 0 || msgImageHeight > 0) {
            Timber.e(new IllegalArgumentException("msgImageWidth or msgImageHeight invalid ["
                    + msgImageWidth + ", " + msgImageHeight + "]"));
        }
        if (msgImageFileSize > 0) {
            values.put("c_msg_image_file_size", msgImageFileSize);
        }
        if (!TextUtils.isEmpty(msgVoiceServerUrl)) {
            values.put("c_msg_voice_server_url", msgVoiceServerUrl);
        }
        if (!TextUtils.isEmpty(msgVoiceLocalUrl)) {
            values.put("c_msg_voice_local_url", msgVoiceLocalUrl);
        }
        if (msgVoiceDuration > 0) {
            values.put("c_msg_voice_duration", msgVoiceDuration);
        }
        if (msgVoiceFileSize > 0) {
            values.put("c_msg_voice_file_size", msgVoiceFileSize);
        }
        if (!TextUtils.isEmpty(msgVideoServerThumb)) {
            values.put("c_msg_video_server_thumb", msgVideoServerThumb);
        }
        if (!TextUtils.isEmpty(msgVideoServerUrl)) {
            values.put("c_msg_video_server_url", msgVideoServerUrl);
        }
        if (!TextUtils.isEmpty(msgVideoLocalUrl)) {
            values.put("c_msg_video_local_url", msgVideoLocalUrl);
        }
        // Video size is written under the same pair rule as image size.
        if (msgVideoWidth > 0 && msgVideoHeight > 0) {
            values.put("c_msg_video_width", msgVideoWidth);
            values.put("c_msg_video_height", msgVideoHeight);
        } else if (msgVideoWidth > 0 || msgVideoHeight > 0) {
            Timber.e(new IllegalArgumentException("msgVideoWidth or msgVideoHeight invalid ["
                    + msgVideoWidth + ", " + msgVideoHeight + "]"));
        }
        if (msgVideoDuration > 0) {
            values.put("c_msg_video_duration", msgVideoDuration);
        }
        if (msgVideoFileSize > 0) {
            values.put("c_msg_video_file_size", msgVideoFileSize);
        }
        if (!TextUtils.isEmpty(msgLocationTitle)) {
            values.put("c_msg_location_title", msgLocationTitle);
        }
        if (!TextUtils.isEmpty(msgLocationLat)) {
            values.put("c_msg_location_lat", msgLocationLat);
        }
        if (!TextUtils.isEmpty(msgLocationLng)) {
            values.put("c_msg_location_lng", msgLocationLng);
        }
        if (msgLocationZoom > 0) {
            values.put("c_msg_location_zoom", msgLocationZoom);
        }
        if (!TextUtils.isEmpty(msgLocationAddress)) {
            values.put("c_msg_location_address", msgLocationAddress);
        }
        if (msgUgcId > 0) {
            values.put("c_msg_ugc_id", msgUgcId);
        }
        if (msgUgcUserId > 0) {
            values.put("c_msg_ugc_user_id", msgUgcUserId);
        }
        if (!TextUtils.isEmpty(msgUgcServerThumb)) {
            values.put("c_msg_ugc_server_thumb", msgUgcServerThumb);
        }
        // These three fields are written when zero, unlike the UGC id columns above, which need a
        // positive value.
        if (msgUgcNiceNum >= 0) {
            values.put("c_msg_ugc_nice_num", msgUgcNiceNum);
        }
        if (msgFromUserId >= 0) {
            values.put("c_msg_from_user_id", msgFromUserId);
        }
        if (msgNumber >= 0) {
            values.put("c_msg_number", msgNumber);
        }
        if (msgMsgs != null) {
            // The list is not stored directly but converted by DataFormat.arrayListStringToJson
            // into a single column value. An empty list is still written.
            values.put("c_msg_msgs", DataFormat.arrayListStringToJson(msgMsgs));
        }

        // Status columns are written for any non-negative value, including 0.
        if (sendStatus >= 0) {
            values.put("c_send_status", sendStatus);
        }
        if (readStatus >= 0) {
            values.put("c_read_status", readStatus);
        }

        if (revertStatus >= 0) {
            values.put("c_revert_status", revertStatus);
        }
        return values;
    }
}
