/*
 * Collects app-wide constants in nested interfaces: media picker size and duration limits, a
 * point-of-interest category filter, shared key strings, social login settings, audio export
 * format, notification payload keys, and small integer codes for gender, report targets and
 * feedback sources. Every field is implicitly public, static and final.
 */
package com.evnotec.xiaomaiquan;

import java.util.concurrent.TimeUnit;

public interface Constants {
    /**
     * Computed in int arithmetic and then widened to long: 64 * 1024 * 1024 = 67,108,864 bytes.
     */
    long SELECTOR_MAX_IMAGE_SIZE = 64 * 1024 * 1024;// 图片文件最大 64M
    /**
     * 200 * 1024 * 1024 = 209,715,200 bytes, which still fits in an int; a factor above 2047 MB
     * would overflow before widening to long.
     */
    long SELECTOR_MAX_VIDEO_SIZE = 200 * 1024 * 1024; // 视频文件最大 200M
    /**
     * 60,000 ms; evaluated once, when the interface is initialised.
     */
    long SELECTOR_MAX_VIDEO_DURATION = TimeUnit.SECONDS.toMillis(60); // 视频最大时长
    long SELECTOR_MIN_VIDEO_DURATION = TimeUnit.SECONDS.toMillis(1); // 视频最小时长

    /**
     * Six category names joined by '|' into a single filter string, so adding a category means
     * adding another "|" separator plus the name.
     */
    String POI_TYPE = "商务住宅" + "|" + "餐饮服务" + "|" + "地名地址信息" + "|" + "住宿服务"
            + "|" + "风景名胜" + "|" + "政府机构及社会团体";

    interface Extras {
        boolean isBigEnding = false;
        String OUT_LOGIN = "out_login";
        String REGISTINFO_KEY = "registinfo";

        /**
         * shared preference 文件名
         */
        String NAME = "kuoliao";

        /**
         * 微信 APP ID
         */
        String WEIXIN_ID = "YOUR_WEIXIN_APP_ID";

        /**
         * 微信 APP KEY
         */
        String WEIXIN_SECRET = "YOUR_WEIXIN_APP_SECRET";

        /**
         * QQ APP ID
         */
        String QQ_ID = "YOUR_QQ_APP_ID";

        /**
         * QQ APP KEY
         */
        String QQ_KEY = "YOUR_QQ_APP_KEY";

        /**
         * SINA APP ID
         */
        String SINA_ID = "YOUR_SINA_APP_ID";

        /**
         * SINA APP KEY
         */
        String SINA_SECRET = "YOUR_SINA_APP_SECRET";

        String SINA_REDIRECTURL = "https://sns.whalecloud.com/sina2/callback";
        int NormalMaxProgress = 100;
        int OneSecond = 1000;

        String appAlbumName = "扩聊相册";
        String SUFFIX_WAV = ".wav";
        String SUFFIX_PCM = ".pcm";
        /**
         * Together with the channel and byte counts below, one second of exported PCM is 44,100 ×
         * 2 × 2 = 176,400 bytes.
         */
        int ExportSampleRate = 44100;
        int ExportChannelNumber = 2;
        int ExportByteNumber = 2;

        /**
         * Senders and readers must share these exact strings, so renaming a value breaks any code
         * still using the old one.
         */
        String KEY_ID_LONG = "id_long_20190929";
        String KEY_TYPE_BOOLEAN = "type_boolean_20190929";
        String KEY_INVOKE_PUBLISH_ACTION = "invoke_publish_action_20190717";
        String KEY_OBJECT = "object_20190708";
        String KEY_MESSAGE = "message_20190828";
        String KEY_TITLE = "title_20190828";
        String KEY_TOKEN = "token_20190828";
        String KEY_USER_ID = "user_id_20190619";
        String KEY_OBJECT_TYPE = "object_type_20190822";
        String KEY_OBJECT_ID = "object_id_20190822";
    }

    interface NOTIFICATION {
        /**
         * Key names read from a notification payload; MESSAGE_TYPE's value is expected to be one
         * of the MessageType strings below.
         */
        String DATA_ID = "data_id"; // 消息详情解析的 id
        String MESSAGE_TYPE = "message_type";
        String URL = "url";

        interface MessageType {
            String NOTICE = "notice"; // 通知
            String CHAT = "chat"; // 声兔
            String NICE = "nice"; // 点赞
            String NICE_ME = "niceme"; // 赞我
            String MESSAGE = "message"; // 私聊消息
        }

    }

    interface INNER_FRAGMENT_TAG {
        String SINGLE_MEET_FRAGMENT = "inner_fragment_tag_single_meet_fragment_20190725";
    }

    /**
     * 0 marks a gender that is not set.
     */
    interface Gender {
        int UNKNOWN = 0;
        int MALE = 1; // 男
        int FEMALE = 2; // 女
    }

    interface ReportObjectType {
        int USER = 1;
        int UGC = 2;
    }

    interface FeedbackType {
        int TYPE_SIGNIN = 1;
        int TYPE_SETTING_FEEDBACK = 2; // 设置页意见反馈
        int TYPE_REPORT = 3;
    }
}
