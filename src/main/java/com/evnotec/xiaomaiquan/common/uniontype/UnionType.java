/*
 * Declares the int codes that tag each kind of union-type list item: image, video and location
 * pickers, chat messages, message previews, profile sections, media pickers and the like-me grid.
 * Zero marks an unknown type. Most chat message kinds come in pairs, one for items the user sent
 * and one for items received. Every value is distinct, 30, 31 and 40 are not assigned, and code 1
 * is deprecated.
 */
package com.evnotec.xiaomaiquan.common.uniontype;

/**
 * Interface fields are implicitly public, static and final, so these are compile-time constants
 * that can serve as switch cases. A new type needs a value not yet taken, or two item kinds would
 * share one code.
 */
public interface UnionType {

    /**
     * 未知的类型
     */
    int UNION_TYPE_UNKNOWN = 0;

    /**
     * 消息卡片，网格布局
     */
    @Deprecated
    int UNION_TYPE_IM_CONVERSATION = 1;

    /**
     * 图片选择器中网格样式的图片（用于预览和选择的图片）
     */
    int UNION_TYPE_IMAGE_PICKER_GRID_ITEM = 2;

    /**
     * 图片选择器中图片分组列表的项目
     */
    int UNION_TYPE_IMAGE_PICKER_BUCKET_ITEM = 3;

    /**
     * 图片选择器中图片预览时的项目
     */
    int UNION_TYPE_IMAGE_PICKER_PAGER_ITEM = 4;

    /**
     * 地理位置选择器中单个位置显示的项目（列表中的位置）
     */
    int UNION_TYPE_LOCATION_PICKER_SIMPLE_LOCATION_ITEM = 5;

    /**
     * 地理位置选择器中单个位置显示的项目（搜索结果中的位置）
     */
    int UNION_TYPE_LOCATION_PICKER_SIMPLE_LOCATION_SEARCH_ITEM = 6;

    /**
     * 消息卡片中的文本消息（自己发送的）
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_TEXT_SEND = 7;

    /**
     * 消息卡片中的文本消息（别人发送的）
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_TEXT_RECEIVED = 8;

    /**
     * 消息卡片中的图片消息（自己发送的）
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_IMAGE_SEND = 9;

    /**
     * 消息卡片中的图片消息（别人发送的）
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_IMAGE_RECEIVED = 10;

    /**
     * 消息卡片中的语音消息（自己发送的）
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_VOICE_SEND = 11;

    /**
     * 消息卡片中的语音消息（别人发送的）
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_VOICE_RECEIVED = 12;

    /**
     * 消息卡片中的静态视频（图片）消息（自己发送的）
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_STATIC_VIDEO_SEND = 13;

    /**
     * 消息卡片中的静态视频（图片）消息（别人发送的）
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_STATIC_VIDEO_RECEIVED = 14;

    /**
     * 消息卡片中最后一条的文本消息预览
     */
    int UNION_TYPE_IM_MESSAGE_PREVIEW_ITEM_TEXT = 15;

    /**
     * 消息卡片中最后一条的图片消息预览
     */
    int UNION_TYPE_IM_MESSAGE_PREVIEW_ITEM_IMAGE = 16;

    /**
     * 消息卡片中最后一条的视频预览
     */
    int UNION_TYPE_IM_MESSAGE_PREVIEW_ITEM_VIDEO = 17;

    /**
     * 消息卡片中最后一条定位信息的预览
     */
    int UNION_TYPE_IM_MESSAGE_PREVIEW_ITEM_LOCATION = 18;

    /**
     * 消息卡片中的定位消息（自己发送的）
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_LOCATION_SEND = 19;

    /**
     * 消息卡片中的定位消息（别人发送的）
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_LOCATION_RECEIVED = 20;

    /**
     * 消息卡片中的系统消息（点赞）
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_SYSTEM_LIKE = 21;

    /**
     * 消息卡片中的系统消息（评论）
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_SYSTEM_COMMENTS = 22;

    /**
     * 消息卡片中的系统消息（提醒）
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_SYSTEM_NOTICE = 23;

    /**
     * 消息卡片中的静态表情消息（自己发送的）
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_HEART_STATIC_SEND = 24;

    /**
     * 消息卡片中的静态表情消息（别人发送的）
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_HEART_STATIC_RECEIVED = 25;

    /**
     * 消息卡片中的动态表情消息（自己发送的）
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_HEART_DYNAMIC_SEND = 26;

    /**
     * 消息卡片中的动态表情消息（别人发送的）
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_HEART_DYNAMIC_RECEIVED = 27;

    /**
     * 消息卡片中的系统消息（配对成功）
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_MATCH_EACH_OTHER = 28;

    /**
     * 视频选择器中网格样式的图片（用于预览和选择的视频及照片）
     */
    int UNION_TYPE_VIDEO_PICKER_GRID_ITEM = 29;

    /**
     * 图片天空
     */
    int UNION_TYPE_USER_PROFILE_SQUARE_HEADER_ITEM = 32;

    /**
     * 标签页
     */
    int UNION_TYPE_USER_PROFILE_TAG_TABS_ITEM = 33;

    /**
     * 自己个人详情的头部
     */
    int UNION_TYPE_USER_PROFILE_UGC_HEADER_MINE_ITEM = 34;

    /**
     * Ta人个人详情的头部
     */
    int UNION_TYPE_USER_PROFILE_UGC_HEADER_OTHER_ITEM = 35;

    /**
     * 自己个人详情的UGC
     */
    int UNION_TYPE_USER_PROFILE_UGC_LIST_MINE_ITEM = 36;

    /**
     * Ta人个人详情的UGC
     */
    int UNION_TYPE_USER_PROFILE_UGC_LIST_OTHER_ITEM = 37;

    /**
     * 编辑做主页图片
     */
    int UNION_TYPE_USER_PROFILE_EDIT_ITEM = 38;

    /**
     * 多选图片选择器中网格样式的图片（用于预览和选择的图片）
     */
    int UNION_TYPE_MULTI_IMAGE_PICKER_GRID_ITEM = 39;

    /**
     * 媒体选择器 网格
     */
    int UNION_TYPE_MEDIA_PICKER_GRID_ITEM = 41;

    /**
     * 媒体选择器 文件夹
     */
    int UNION_TYPE_MEDIA_PICKER_BUCKET_ITEM = 42;

    /**
     * 媒体选择器 媒体详情 图片
     */
    int UNION_TYPE_MEDIA_PICKER_PAGER_ITEM = 43;

    /**
     * 媒体选择器 媒体详情 视频
     */
    int UNION_TYPE_MEDIA_PICKER_PAGER_ITEM_VIDEO = 44;

    /**
     * Codes 45 to 47 have no description of their own and follow straight on from 44.
     */
    int UNION_TYPE_COMMON_IMAGE_PREVIEW_ITEM = 45;

    /**
     * Takes the next code after 45, so the like-me user item and the like-me empty item sit side
     * by side at 46 and 47.
     */
    int UNION_TYPE_LIKE_ME_GRID_USER_ITEM = 46;

    /**
     * This is the last code before the two blacklist message items, 48 and 49, which close the
     * list at the highest values.
     */
    int UNION_TYPE_LIKE_ME_GRID_EMPTY_ITEM = 47;

    /**
     * 在我的黑名单中
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_LOCAL_IN_MY_BLACK_LIST = 48;

    /**
     * 在对方的黑名单中
     */
    int UNION_TYPE_IM_MESSAGE_ITEM_LOCAL_IN_OTHER_BLACK_LIST = 49;

}
