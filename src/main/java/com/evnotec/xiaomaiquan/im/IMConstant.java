/*
 * Shared constants for the messaging layer: sentinel values, a timeout, media duration limits in
 * milliseconds, and int codes. The codes are grouped into nested interfaces for auth state,
 * message type, send, read and revert status, and conversation kind. IMManager returns EMPTY_SIGN
 * when there is no session and allows deletion only of SYSTEM_TYPE_CHAT conversations.
 */
package com.evnotec.xiaomaiquan.im;

import androidx.annotation.IntDef;

import java.util.concurrent.TimeUnit;

public final class IMConstant {

    public static final long EMPTY_SIGN = -1;

    @SuppressWarnings("WeakerAccess")
    public static final int IDLE_TIMEOUT_SECONDS = 12;

    @SuppressWarnings("WeakerAccess")
    public static final int MAX_DELETE_MESSAGE_COUNT_SYNC_WITH_SERVER_PER_CONVERSATION = 200;

    public static final int ANY_CONVERSATION = Integer.MIN_VALUE;
    public static final long SHARE_SESSION_NAMESPACE = -1;

    public static final int CODE_SUCCESS = 0;

    /**
     * TimeUnit converts these to milliseconds. Voice may run from 1000 to 60000 ms, and video from
     * 5000 to 60000 ms.
     */
    public static final long MESSAGE_VOICE_MAX_DURATION = TimeUnit.SECONDS.toMillis(60);
    public static final long MESSAGE_VOICE_MIN_DURATION = TimeUnit.SECONDS.toMillis(1);
    public static final long MESSAGE_VIDEO_MAX_DURATION = TimeUnit.MINUTES.toMillis(1);
    public static final long MESSAGE_VIDEO_MIN_DURATION = TimeUnit.SECONDS.toMillis(5);

    /**
     * - 认证状态
     */
    public interface AuthState {

        /**
         * Annotation-only check: an int annotated with Ann must be one of the four auth states, 0
         * to 3.
         */
        @IntDef({AUTH_STATE_IDLE,
                AUTH_STATE_WAIT_RESPONSE,
                AUTH_STATE_SUCCESS,
                AUTH_STATE_FAIL})
        @interface Ann {
        }

        /** 未发出认证请求 */
        int AUTH_STATE_IDLE = 0;

        /** 已发出认证请求，等待返回 */
        int AUTH_STATE_WAIT_RESPONSE = 1;

        /** 认证成功 */
        int AUTH_STATE_SUCCESS = 2;

        /** 认证失败，等待重试 */
        int AUTH_STATE_FAIL = 3;

    }

    /**
     * Text through location are chained, giving 0, 1, 2, 3 and 4. The rest are fixed numbers, so
     * inserting a code into the chain would shift image, voice, video and location but none of the
     * others.
     */
    public interface MessageType {

        /** 文字 */
        int MESSAGE_TYPE_TEXT = 0;

        /** 图片 */
        int MESSAGE_TYPE_IMAGE = MESSAGE_TYPE_TEXT + 1;

        /** 音频 */
        int MESSAGE_TYPE_VOICE = MESSAGE_TYPE_IMAGE + 1;

        /** 视频 */
        int MESSAGE_TYPE_VIDEO = MESSAGE_TYPE_VOICE + 1;

        /** 地址 */
        int MESSAGE_TYPE_LOCATION = MESSAGE_TYPE_VIDEO + 1;

        /** 心动 */
        int MESSAGE_TYPE_HEART = 7;

        /** 删除/撤回 */
        int MESSAGE_TYPE_REMOVE = 11;

        /** 已回应 */
        int MESSAGE_TYPE_RECEIVED_RESPONSE = 12;

        int MESSAGE_TYPE_USER_INFO_UPDATE = 100;

        int MESSAGE_TYPE_SYSTEM_LIKE = 50;

        int MESSAGE_TYPE_SYSTEM_COMMENTS = 51;

        int MESSAGE_TYPE_MATCH_SUCCESS = 52;

        int MESSAGE_TYPE_ACCOUNT_SIGNIN_AT_ANOTHER_ADDRESS = 107;

        /** 我将对方拉入黑名单 */
        int MESSAGE_TYPE_LOCAL_IN_MY_BLACK_LIST = 100000;

        /** 我被对方拉入黑名单 */
        int MESSAGE_TYPE_LOCAL_IN_OTHER_BLACK_LIST = 100001;

    }

    /**
     * - 消息发送状态
     */
    public interface MessageSendStatus {

        /** 未压缩 */
        int IDLE = 0;

        /** 压缩中 or 压缩后等待上传 or 正在上传 */
        int SENDING = IDLE + 1;

        /** 上传成功 */
        int SUCCESS = SENDING + 1;

        /** 上传失败 */
        int FAIL = SUCCESS + 1;

    }


    /**
     * Read and revert statuses follow the same chained pattern, 0 then 1, like the send statuses
     * above (0 to 3).
     */
    public interface MessageReadStatus {

        int UNREAD = 0;

        int READ = UNREAD + 1;

    }

    public interface MessageRevertStatus {

        int NORMAL = 0;

        int REVERT = NORMAL + 1;

    }

    public interface ConversationTop {

        int NORMAL = 0;
        int TOP = 1;
    }

    /**
     * IMManager.deleteChatConversation rejects any conversation whose systemType is not
     * SYSTEM_TYPE_CHAT (0).
     */
    public interface ConversationSystemType {

        int SYSTEM_TYPE_CHAT = 0;
        int SYSTEM_TYPE_LIKE = 1;
        int SYSTEM_TYPE_COMMENTS = 2;
        int SYSTEM_TYPE_NOTICE = 3;
    }

}
