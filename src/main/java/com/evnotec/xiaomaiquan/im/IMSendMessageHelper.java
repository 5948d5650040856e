/*
 * Validates chat input and turns it into ChatMessage objects that go to IMManager for sending.
 * Each send method first runs checkSession, then its own argument checks, and any failed check
 * shows a tip and returns false. Only after every check passes does it fill in the sender from the
 * current session user, the receiver and the type-specific fields, then call sendChatMessage. A
 * true result means the message was handed to IMManager, not that it was delivered.
 */
package com.evnotec.xiaomaiquan.im;

import android.text.TextUtils;

import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.utils.TipUtil;

import java.io.File;

import timber.log.Timber;

public class IMSendMessageHelper {

    private IMSendMessageHelper() {
    }

    /**
     * Returns false with a tip when there is no session or when the session fails
     * IMSession.isValid. That check also requires a match with IMManager's current session and
     * SessionManager's logged-in user. Every send method calls this first, so no message is built
     * without a usable sender id.
     */
    public static boolean checkSession() {
        IMSession imSession = IMManager.getInstance().getSession();
        if (imSession == null) {
            TipUtil.show("未登录");
            Timber.e("checkSession imSession is null");
            return false;
        } else if (!imSession.isValid()) {
            TipUtil.show("登录信息已过期，请重新登陆");
            Timber.e("checkSession imSession is invalid, sessionUserId:%s", imSession.sessionUserId);
            return false;
        } else {
            return true;
        }
    }

    public static boolean sendTextMessage(long toUserId, String msgText) {
        if (!checkSession()) {
            return false;
        }

        // Null is left as is and then rejected by isEmpty. Trimming first means whitespace-only
        // text such as "   " becomes "" and is refused, and the trimmed form is what gets sent.
        if (msgText != null) {
            msgText = msgText.trim();
        }
        if (TextUtils.isEmpty(msgText)) {
            TipUtil.show("不能发送空白消息");
            return false;
        }

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.fromUserId = IMManager.getInstance().getSessionUserId();
        chatMessage.toUserId = toUserId;
        chatMessage.msgType = IMConstant.MessageType.MESSAGE_TYPE_TEXT;
        chatMessage.msgText = msgText;
        IMManager.getInstance().sendChatMessage(chatMessage);
        return true;
    }

    /**
     * Requires a file and a positive duration. fileSize is passed through unchecked, and the
     * message stores the file's absolute path rather than the File.
     */
    public static boolean sendVoiceMessage(long toUserId, File file, long fileSize, long duration) {
        if (!checkSession()) {
            return false;
        }
        if (file == null) {
            TipUtil.show("语音信息无效");
            Timber.e("sendVoiceMessage localFilePath is null");
            return false;
        }

        // Zero counts as too short, so a duration of 0 is rejected just like a negative one.
        if (duration <= 0) {
            TipUtil.show("语音时长过短");
            Timber.e("sendVoiceMessage invalid duration:%s", duration);
            return false;
        }

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.fromUserId = IMManager.getInstance().getSessionUserId();
        chatMessage.toUserId = toUserId;

        chatMessage.msgType = IMConstant.MessageType.MESSAGE_TYPE_VOICE;
        chatMessage.msgVoiceDuration = duration;
        chatMessage.msgVoiceFileSize = fileSize;
        chatMessage.msgVoiceLocalUrl = file.getAbsolutePath();

        IMManager.getInstance().sendChatMessage(chatMessage);
        return true;
    }

    /**
     * Same checks as voice plus a strictly positive width and height; for example, a 0x720 size
     * fails at the size check.
     */
    public static boolean sendVideoMessage(long toUserId, File file, long fileSize, long duration, int width, int height) {
        if (!checkSession()) {
            return false;
        }
        if (file == null) {
            TipUtil.show("视频信息无效");
            Timber.e("sendVideoMessage localFilePath is null");
            return false;
        }

        if (duration <= 0) {
            TipUtil.show("视频时长过短");
            Timber.e("sendVideoMessage invalid duration:%s", duration);
            return false;
        }

        if (width <= 0 || height <= 0) {
            TipUtil.show("视频尺寸无效");
            Timber.e("sendVideoMessage invalid width or height:[%s,%s]", width, height);
            return false;
        }

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.fromUserId = IMManager.getInstance().getSessionUserId();
        chatMessage.toUserId = toUserId;

        chatMessage.msgType = IMConstant.MessageType.MESSAGE_TYPE_VIDEO;
        chatMessage.msgVideoDuration = duration;
        chatMessage.msgVideoFileSize = fileSize;
        chatMessage.msgVideoLocalUrl = file.getAbsolutePath();
        chatMessage.msgVideoWidth = width;
        chatMessage.msgVideoHeight = height;

        IMManager.getInstance().sendChatMessage(chatMessage);
        return true;
    }

    /**
     * Images carry no duration, so only the file and a positive width and height are checked.
     */
    public static boolean sendImageMessage(long toUserId, File file, long fileSize, int width, int height) {
        if (!checkSession()) {
            return false;
        }
        if (file == null) {
            TipUtil.show("图片信息无效");
            Timber.e("sendImageMessage localFilePath is null");
            return false;
        }
        if (width <= 0 || height <= 0) {
            TipUtil.show("图片尺寸无效");
            Timber.e("sendImageMessage invalid width or height:[%s,%s]", width, height);
            return false;
        }

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.fromUserId = IMManager.getInstance().getSessionUserId();
        chatMessage.toUserId = toUserId;

        chatMessage.msgType = IMConstant.MessageType.MESSAGE_TYPE_IMAGE;
        chatMessage.msgImageFileSize = fileSize;
        chatMessage.msgImageLocalUrl = file.getAbsolutePath();
        chatMessage.msgImageWidth = width;
        chatMessage.msgImageHeight = height;

        IMManager.getInstance().sendChatMessage(chatMessage);
        return true;
    }

    /**
     * Only lat and lng are required; address and title may be null or empty and are copied as
     * given. The coordinates stay strings after trimming and are never parsed, so any non-blank
     * text passes.
     */
    public static boolean sendLocationMessage(long toUserId, String address, String lat, String lng, String title) {
        if (!checkSession()) {
            return false;
        }
        if (lat != null) {
            lat = lat.trim();
        }
        if (lng != null) {
            lng = lng.trim();
        }
        if (TextUtils.isEmpty(lat)) {
            TipUtil.show("GPS位置错误");
            Timber.e("sendLocationMessage lat is null");
            return false;
        }
        if (TextUtils.isEmpty(lng)) {
            TipUtil.show("GPS位置错误");
            Timber.e("sendLocationMessage lng is null");
            return false;
        }

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.fromUserId = IMManager.getInstance().getSessionUserId();
        chatMessage.toUserId = toUserId;

        chatMessage.msgType = IMConstant.MessageType.MESSAGE_TYPE_LOCATION;
        chatMessage.msgLocationAddress = address;
        chatMessage.msgLocationLat = lat;
        chatMessage.msgLocationLng = lng;
        chatMessage.msgLocationTitle = title;
        // Every location message gets the same fixed zoom of 16, and callers cannot choose it.
        chatMessage.msgLocationZoom = 16;

        IMManager.getInstance().sendChatMessage(chatMessage);
        return true;
    }

    /**
     * Carries no content beyond a count: msgNumber is 2 when isTwo is true and 1 otherwise.
     */
    public static boolean sendHeartMessage(long toUserId, boolean isTwo) {
        if (!checkSession()) {
            return false;
        }

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.fromUserId = IMManager.getInstance().getSessionUserId();
        chatMessage.toUserId = toUserId;
        chatMessage.msgType = IMConstant.MessageType.MESSAGE_TYPE_HEART;
        chatMessage.msgNumber = isTwo ? 2L : 1L;
        IMManager.getInstance().sendChatMessage(chatMessage);
        return true;
    }
}
