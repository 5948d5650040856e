/*
 * Holds one chat message as a flat set of public fields that cover text, image, voice, video,
 * location, social-post and message-list payloads. It converts between three forms: the database
 * Message entity read in through valueOf(Message), the server's ChatR read in through
 * valueOf(ChatR), and Message again written out through toDatabaseObject. The ChatR path fills
 * only what the server sends, so local ids, local file paths and the send, read and revert
 * statuses stay at -1 or null. The get*BestUri methods pick a Uri for display or playback by
 * preferring a local file that still exists over the server address.
 */
package com.evnotec.xiaomaiquan.im.entity;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.im.core.db.entity.Message;
import com.evnotec.xiaomaiquan.im.impl.ProtoMessages;
import com.evnotec.xiaomaiquan.utils.TimeGuessUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatMessage
{
    /**
     * 本地消息id
     */
    public long id = -1;

    /**
     * 本地会话id
     */
    public long conversationId = -1;

    /**
     * 消息唯一id
     */
    public long msgId = -1;

    /**
     * 服务器消息时间(毫秒)
     */
    public long msgServerTime = -1;

    /**
     * 发送方id
     */
    public long fromUserId = -1;

    /**
     * 接受方id
     */
    public long toUserId = -1;

    /**
     * 消息在本地的时间(毫秒)
     */
    public long msgLocalTime = -1;

    /**
     * 消息类型
     */
    public int msgType = -1;

    /**
     * 文本消息内容
     */
    public String msgText;

    /**
     * 消息标题
     */
    public String msgTitle;

    /**
     * 消息图片缩略图url
     */
    public String msgImageServerThumb;

    /**
     * 消息图片url
     */
    public String msgImageServerUrl;

    /**
     * 本地文件uri
     */
    public String msgImageLocalUrl;

    /**
     * 消息图片宽度
     */
    public int msgImageWidth = -1;

    /**
     * 消息图片高度
     */
    public int msgImageHeight = -1;

    /**
     * 消息图片文件大小(bytes)
     */
    public long msgImageFileSize = -1;

    /**
     * 消息语音url
     */
    public String msgVoiceServerUrl;

    /**
     * 本地文件uri
     */
    public String msgVoiceLocalUrl;

    /**
     * 消息语音时长(毫秒)
     */
    public long msgVoiceDuration = -1;

    /**
     * 消息语音文件大小(bytes)
     */
    public long msgVoiceFileSize = -1;

    /**
     * 消息视频缩略图url
     */
    public String msgVideoServerThumb;

    /**
     * 消息视频url
     */
    public String msgVideoServerUrl;

    /**
     * 视频本地文件uri
     */
    public String msgVideoLocalUrl;

    /**
     * 消息视频宽度
     */
    public int msgVideoWidth = -1;

    /**
     * 消息视频高度
     */
    public int msgVideoHeight = -1;

    /**
     * 消息视频时长(毫秒)
     */
    public long msgVideoDuration = -1;

    /**
     * 消息视频文件大小(bytes)
     */
    public long msgVideoFileSize = -1;

    /**
     * 消息地址标题
     */
    public String msgLocationTitle;

    /**
     * 消息地址纬度
     */
    public String msgLocationLat;

    /**
     * 消息地址经度
     */
    public String msgLocationLng;

    /**
     * 消息地址缩放尺度
     */
    public int msgLocationZoom = -1;

    /**
     * 消息地址文字
     */
    public String msgLocationAddress;

    /**
     * 消息社交id
     */
    public long msgUgcId = -1;

    /**
     * 消息社交创建者id
     */
    public long msgUgcUserId = -1;

    /**
     * 消息社交缩略图url
     */
    public String msgUgcServerThumb;

    /**
     * 消息点赞数量
     */
    public long msgUgcNiceNum = -1;

    /**
     * 来自谁发的消息
     */
    public long msgFromUserId = -1;

    /**
     * 消息数量
     */
    public long msgNumber = -1;

    /**
     * 消息列表
     */
    public ArrayList<String> msgMsgs;

    /**
     * 发送状态
     */
    public int sendStatus = -1;

    /**
     * 已读状态
     */
    public int readStatus = -1;

    /**
     * 撤回状态
     */
    public int revertStatus = -1;

    /**
     * Leaves out every payload field, so logging a message shows ids and type but no text or URLs.
     */
    public String toShortString()
    {
        return String.format("<id:%s, conversation id:%s, fromUserId:%s, toUserId:%s, msgType:%s>",
                             id, conversationId, fromUserId, toUserId, msgType);
    }

    @NonNull
    @Override
    public String toString()
    {
        return toShortString();
    }

    /**
     * Copies every field one to one; msgMsgs is assigned by reference, so both objects share the
     * same list and a change through one is seen by the other.
     */
    public static ChatMessage valueOf(Message msg)
    {
        ChatMessage result = new ChatMessage();
        result.id = msg.id;
        result.conversationId = msg.conversationId;
        result.msgId = msg.msgId;
        result.msgServerTime = msg.msgServerTime;
        result.fromUserId = msg.fromUserId;
        result.toUserId = msg.toUserId;
        result.msgLocalTime = msg.msgLocalTime;
        result.msgType = msg.msgType;
        result.msgText = msg.msgText;
        result.msgTitle = msg.msgTitle;
        result.msgImageServerThumb = msg.msgImageServerThumb;
        result.msgImageServerUrl = msg.msgImageServerUrl;
        result.msgImageLocalUrl = msg.msgImageLocalUrl;
        result.msgImageWidth = msg.msgImageWidth;
        result.msgImageHeight = msg.msgImageHeight;
        result.msgImageFileSize = msg.msgImageFileSize;
        result.msgVoiceServerUrl = msg.msgVoiceServerUrl;
        result.msgVoiceLocalUrl = msg.msgVoiceLocalUrl;
        result.msgVoiceDuration = msg.msgVoiceDuration;
        result.msgVoiceFileSize = msg.msgVoiceFileSize;
        result.msgVideoServerThumb = msg.msgVideoServerThumb;
        result.msgVideoServerUrl = msg.msgVideoServerUrl;
        result.msgVideoLocalUrl = msg.msgVideoLocalUrl;
        result.msgVideoWidth = msg.msgVideoWidth;
        result.msgVideoHeight = msg.msgVideoHeight;
        result.msgVideoDuration = msg.msgVideoDuration;
        result.msgVideoFileSize = msg.msgVideoFileSize;
        result.msgLocationTitle = msg.msgLocationTitle;
        result.msgLocationLat = msg.msgLocationLat;
        result.msgLocationLng = msg.msgLocationLng;
        result.msgLocationZoom = msg.msgLocationZoom;
        result.msgLocationAddress = msg.msgLocationAddress;
        result.msgUgcId = msg.msgUgcId;
        result.msgUgcUserId = msg.msgUgcUserId;
        result.msgUgcServerThumb = msg.msgUgcServerThumb;
        result.msgUgcNiceNum = msg.msgUgcNiceNum;
        result.msgFromUserId = msg.msgFromUserId;
        result.msgNumber = msg.msgNumber;
        result.msgMsgs = msg.msgMsgs;
        result.sendStatus = msg.sendStatus;
        result.readStatus = msg.readStatus;
        result.revertStatus = msg.revertStatus;
        return result;
    }

    /**
     * Builds a message from a server packet; conversationId and id stay -1 until the caller
     * assigns them.
     */
    public static ChatMessage valueOf(ProtoMessages.ChatR chatR)
    {
        ChatMessage result = new ChatMessage();
        // msgId is the raw send time as received, while msgServerTime below holds the value
        // returned by TimeGuessUtil.guessTimeAsMs; the two can therefore differ in scale.
        result.msgId = chatR.getSendTime();
        result.msgServerTime = TimeGuessUtil.guessTimeAsMs(chatR.getSendTime());
        result.fromUserId = chatR.getFromUid();
        result.toUserId = chatR.getToUid();
        result.msgType = (int)chatR.getType();
        result.msgText = chatR.getData().getMsg();
        result.msgTitle = chatR.getData().getTitle();
        result.msgNumber = chatR.getData().getNumber();
        List<String> msgs = chatR.getData().getMsgsList();
        // Copied into a new ArrayList so that later edits to msgMsgs never touch the list returned
        // by getMsgsList.
        if (msgs != null) {
            result.msgMsgs = new ArrayList<>(msgs);
        }
        // Each media block is read only when its getter returns non-null; the fields of an absent
        // block keep their -1 or null defaults.
        ProtoMessages.Image image = chatR.getData().getImage();
        if (image != null) {
            result.msgImageServerThumb = image.getThumb();
            result.msgImageServerUrl = image.getUrl();
            // Width and height are cast to int to fit the int fields.
            result.msgImageWidth = (int)image.getWidth();
            result.msgImageHeight = (int)image.getHeight();
            // The server value is multiplied by 1000 before it is stored in the bytes field; for
            // example 250 becomes 250000.
            result.msgImageFileSize = image.getFileSize() * 1000;
        }
        ProtoMessages.Voice voice = chatR.getData().getVoice();
        if (voice != null) {
            result.msgVoiceServerUrl = voice.getUrl();
            // Multiplied by 1000 to fill the millisecond field; a server duration of 3 is stored
            // as 3000.
            result.msgVoiceDuration = voice.getDuration() * 1000;
            result.msgVoiceFileSize = voice.getFileSize() * 1000;
        }
        ProtoMessages.Video video = chatR.getData().getVideo();
        if (video != null) {
            result.msgVideoServerThumb = video.getThumb();
            result.msgVideoServerUrl = video.getUrl();
            result.msgVideoWidth = (int)video.getWidth();
            result.msgVideoHeight = (int)video.getHeight();
            // Video duration and size get the same ×1000 scaling as voice, so 12 becomes 12000.
            result.msgVideoDuration = video.getDuration() * 1000;
            result.msgVideoFileSize = video.getFileSize() * 1000;
        }
        ProtoMessages.Location location = chatR.getData().getLocation();
        if (location != null) {
            result.msgLocationTitle = location.getTitle();
            result.msgLocationLat = location.getLat();
            result.msgLocationLng = location.getLng();
            result.msgLocationZoom = (int)location.getZoom();
            result.msgLocationAddress = location.getAddress();
        }
        ProtoMessages.Ugc ugc = chatR.getData().getUgc();
        if (ugc != null) {
            result.msgUgcId = ugc.getUgcId();
            result.msgUgcUserId = ugc.getUserId();
            result.msgUgcServerThumb = ugc.getThumb();
            result.msgUgcNiceNum = ugc.getNiceNum();
        }
        // msgFromUserId comes from the embedded sender info and is kept apart from fromUserId,
        // which comes from the packet envelope.
        ProtoMessages.UserInfo userInfo = chatR.getData().getFromUserInfo();
        if (userInfo != null) {
            result.msgFromUserId = userInfo.getUserId();
        }
        return result;
    }

    /**
     * Mirrors valueOf(Message) field by field, so a message read and then written back is
     * unchanged; msgMsgs is again shared by reference, not copied.
     */
    public Message toDatabaseObject()
    {
        Message result = new Message();
        result.id = id;
        result.conversationId = conversationId;
        result.msgId = msgId;
        result.msgServerTime = msgServerTime;
        result.fromUserId = fromUserId;
        result.toUserId = toUserId;
        result.msgLocalTime = msgLocalTime;
        result.msgType = msgType;
        result.msgText = msgText;
        result.msgTitle = msgTitle;
        result.msgImageServerThumb = msgImageServerThumb;
        result.msgImageServerUrl = msgImageServerUrl;
        result.msgImageLocalUrl = msgImageLocalUrl;
        result.msgImageWidth = msgImageWidth;
        result.msgImageHeight = msgImageHeight;
        result.msgImageFileSize = msgImageFileSize;
        result.msgVoiceServerUrl = msgVoiceServerUrl;
        result.msgVoiceLocalUrl = msgVoiceLocalUrl;
        result.msgVoiceDuration = msgVoiceDuration;
        result.msgVoiceFileSize = msgVoiceFileSize;
        result.msgVideoServerThumb = msgVideoServerThumb;
        result.msgVideoServerUrl = msgVideoServerUrl;
        result.msgVideoLocalUrl = msgVideoLocalUrl;
        result.msgVideoWidth = msgVideoWidth;
        result.msgVideoHeight = msgVideoHeight;
        result.msgVideoDuration = msgVideoDuration;
        result.msgVideoFileSize = msgVideoFileSize;
        result.msgLocationTitle = msgLocationTitle;
        result.msgLocationLat = msgLocationLat;
        result.msgLocationLng = msgLocationLng;
        result.msgLocationZoom = msgLocationZoom;
        result.msgLocationAddress = msgLocationAddress;
        result.msgUgcId = msgUgcId;
        result.msgUgcUserId = msgUgcUserId;
        result.msgUgcServerThumb = msgUgcServerThumb;
        result.msgUgcNiceNum = msgUgcNiceNum;
        result.msgFromUserId = msgFromUserId;
        result.msgNumber = msgNumber;
        result.msgMsgs = msgMsgs;
        result.sendStatus = sendStatus;
        result.readStatus = readStatus;
        result.revertStatus = revertStatus;
        return result;
    }

    /**
     * Returns a file Uri when msgImageLocalUrl is set and that file exists on disk. Otherwise it
     * parses msgImageServerUrl, and it returns null when neither is usable. For example, if the
     * local path is set but the file was deleted, the result is the server URL. File.exists reads
     * the filesystem on each call.
     */
    @Nullable
    public Uri getImageBestUri()
    {
        Uri result = null;
        if (msgImageLocalUrl != null) {
            File localFile = new File(msgImageLocalUrl);
            if (localFile.exists()) {
                result = Uri.fromFile(localFile);
            }
        }
        if (result == null) {
            if (msgImageServerUrl != null) {
                result = Uri.parse(msgImageServerUrl);
            }
        }
        return result;
    }

    /**
     * Uses the same local-first, then server order as the image lookup, applied to the voice
     * fields; it returns null when both are missing.
     */
    @Nullable
    public Uri getVoiceBestUri()
    {
        Uri result = null;
        if (msgVoiceLocalUrl != null) {
            File localFile = new File(msgVoiceLocalUrl);
            if (localFile.exists()) {
                result = Uri.fromFile(localFile);
            }
        }
        if (result == null) {
            if (msgVoiceServerUrl != null) {
                result = Uri.parse(msgVoiceServerUrl);
            }
        }
        return result;
    }

    /**
     * Prefers the existing local video file and falls back to msgVideoServerUrl.
     */
    @Nullable
    public Uri getVideoBestUri()
    {
        Uri result = null;
        if (msgVideoLocalUrl != null) {
            File localFile = new File(msgVideoLocalUrl);
            if (localFile.exists()) {
                result = Uri.fromFile(localFile);
            }
        }
        if (result == null) {
            if (msgVideoServerUrl != null) {
                result = Uri.parse(msgVideoServerUrl);
            }
        }
        return result;
    }

    /**
     * The local branch checks msgVideoLocalUrl, so whenever that video file exists the result is
     * the video file itself; the server thumbnail is used only when it does not.
     */
    @Nullable
    public Uri getVideoCoverBestUri()
    {
        Uri result = null;
        if (msgVideoLocalUrl != null) {
            File localFile = new File(msgVideoLocalUrl);
            if (localFile.exists()) {
                result = Uri.fromFile(localFile);
            }
        }
        if (result == null) {
            if (msgVideoServerThumb != null) {
                result = Uri.parse(msgVideoServerThumb);
            }
        }
        return result;
    }
}
