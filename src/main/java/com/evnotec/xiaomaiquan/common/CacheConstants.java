/*
 * Collects the string keys under which cached values are stored and looked up, grouped by feature:
 * base data, messages, dynamic feeds, search and older home-page entries. An entry is found only
 * by its string, so changing a value makes data stored under the old string unreachable through
 * the constant. DYNAMIC_ITEM_CACHE and DYNAMIC_LIST hold the same string, so they address a single
 * entry. BASE_DATE_PAGE ends with an underscore, unlike the other values.
 */
package com.evnotec.xiaomaiquan.common;

/**
 * 缓存KEY常量类
 */

public class CacheConstants {
    /**
     * 基础数据
     */
    public static final String XMQ_BASE_DATA = "xmp_base_data";
    /**
     * 基础数据分页
     */
    public static final String BASE_DATE_PAGE = "base_data_page_";

    /**
     * Key for the saved search history, separate from the per-category search keys below.
     */
    public static final String COMMON_SEARCH_HISTORY = "common_search_history";

    //私聊消息记录的时间戳
    public static final String MESSAGE_TIME_STAMP = "message_time_stamp";
    //离线未读申请消息记录
    public static final String MESSAGE_UN_READ_APPLY_RECORD = "message_un_read_apply_record";

    //是否是个人信息详情
    public static final String IS_PERSONAL_DETAILS_OPEN_MUTE = "is_personal_details_open_mute";

    //歌词卡片详细解说
    public static final String IS_SHOW_MUSIC_CARD_EXPLAIN = "is_show_music_card_explain";



    /* ------------------第三方的key-----开始------------------*/
    //客态拦截消息token
    public static final String MESSAGE_TOKEN_GET = "MESSAGE_TOKEN_GET";
    /* ------------------第三方的key----结束-------------------*/

    /* ------------------微页面交友的动态-----------------*/
    //发布订阅
    public static final String DYNAMIC_ITEM_CACHE = "dynamic_data";
    //攻略列表
    public static final String DYNAMIC_LIST = "dynamic_data";
    //分享邀请
    public static final String INVITE_CONTENT = "invite_content";
    //评论数据
    public static final String DYNAMIC_COMMENT = "dynamic_comment_data";
    //新的分享评论计算
    public static final String DYNAMIC_NEW_TYPE_COMMENT = "dynamic_new_type_comment";

    /**
     * These three keys share the dynamic_update_num_ prefix. The first key's suffix does not
     * repeat its constant name, so always refer to it by the constant.
     */
    public static final String DYNAMIC_UPDATE_NUM_VIDEO = "dynamic_update_num_unkown";
    public static final String DYNAMIC_UPDATE_NUM_CONTENTION = "dynamic_update_num_contention";
    public static final String DYNAMIC_UPDATE_NUM_RECOMEND = "dynamic_update_num_recomend";
    //组队上次请求的时间
    public static final String DYNAMIC_TOPIC_TIME = "dynamic_topic_time";

    //请求搜索的内容
    public static final String SEARCH_CONTENT = "net_search_content";
    //搜索全部记录，所有的联系人，校友圈，群聊
    public static final String NET_SEARCH_CONTACT = "net_search_contact";
    /**
     * One search key for each result category, alongside NET_SEARCH_CONTACT above.
     */
    public static final String NET_SEARCH_ALUMNI = "net_search_alumni";
    public static final String NET_SEARCH_GROUP = "net_search_group";


    /* ------------------遗留代码，看一看具体含义----开始------------------*/

    /**
     * 首页显示的内容
     */
    public static final String HOME_DYNAMIC_CONTENT = "home_dynamic_content";
    /**
     * 教育经历的广告
     */
    public static final String DISCOVERY_SELECT_EDU = "discovery_select_edu";

    /**
     * 推荐的学校
     */
    public static final String HOME_DYNAMIC_RECOMEND_COLLEGE = "home_dynamic_recommend_college";


    //全局错误状态
    public static final String USER_ERROR_STATE = "user_error_state";


    // 首次进入App
    public static final String HAS_ENTER_APP_TAG = "has_enter_app_tag";


    /**
     * 学校圈的时间戳
     **/
    public static final String GROUP_UPDATE_TIME = "group_update_time";

    /**
     * 歌词的插卡器
     */
    public static final String MUSIC_CARD_UNREMIND = "music_card_unremind";



    //名片、图片的发布指导
    public static final String MEDIA_PREPARE_GUIDE = "media_prepare_guide";

    public static final String HYBIRD_H5_VERSION = "hybird_h5_version";
}
