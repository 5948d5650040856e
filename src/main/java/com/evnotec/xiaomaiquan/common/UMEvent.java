/*
 * String ids for analytics click events, grouped by screen area: meet matching, chat, portrait
 * photo source, new-message tabs and the profile's dynamics and tags. Each value is its constant
 * name in lower case. Nothing here is computed; callers pass these strings when reporting an
 * event.
 */
package com.evnotec.xiaomaiquan.common;

/***
 * UM 事件分析事件收集标识
 */
public class UMEvent {

  /***
   * 缘聊匹配
   */
  public static final String CLICK_MEET_MY = "click_meet_my";
  /**
   * The meet group shares the "click_meet_" prefix in every value.
   */
  public static final String CLICK_MEET_SCREEN = "click_meet_screen";
  public static final String CLICK_MEET_GIRL = "click_meet_girl";
  public static final String CLICK_MEET_BOY = "click_meet_boy";
  public static final String CLICK_MEET_CHAT = "click_meet_chat";
  public static final String CLICK_MEET_BLACK = "click_meet_black";
  public static final String CLICK_MEET_COMPLAINT = "click_meet_complaint";
  public static final String CLICK_MEET_GIFT = "click_meet_gift";
  public static final String CLICK_MEET_RELEASE = "click_meet_release";

  /***
   * 聊天
   */
  public static final String CLICK_CHAT_VOICE = "click_chat_voice";
  /**
   * Unlike its neighbours, CLICK_LONG_BECKONING's value has no "chat" prefix, so search for it by
   * its full value.
   */
  public static final String CLICK_CHAT_BECKONING = "click_chat_beckoning";
  public static final String CLICK_LONG_BECKONING = "click_long_beckoning";
  public static final String CLICK_CHAT_PICTURE = "click_chat_picture";
  public static final String CLICK_CHAT_VIDEO = "click_chat_video";
  public static final String CLICK_CHAT_ADDRESS = "click_chat_address";
  public static final String CLICK_CHAT_EMOJI = "click_chat_emoji";
  public static final String CLICK_CHAT_PORTRAIT = "click_chat_portrait";
  public static final String CLICK_CHAT_GIFT = "click_chat_gift";

  /***
   * 点击相册/拍照
   */
  public static final String CLICK_PORTRAIT_PHOTOGRAPH = "click_portrait_photograph";
  /**
   * Paired with CLICK_PORTRAIT_PHOTOGRAPH: one id per photo source for the portrait.
   */
  public static final String CLICK_PORTRAIT_ALBUM = "click_portrait_album";


  /***
   * 点击更多用户
   */
  public static final String CLICK_MORE_LIKE = "click_more_like";

  /***
   * 点击新消息-点赞
   */
  public static final String CLICK_NEW_LIKE = "click_new_like";
  /***
   * 点击新消息-礼物
   */
  public static final String CLICK_NEW_GIFT = "click_new_gift";

  /***
   * 点击新消息-系统
   */
  public static final String CLICK_NEW_SYSTEM = "click_new_system";

  /***
   * 点击我的动态
   */
  public static final String CLICK_MY_DYNAMIC = "click_my_dynamic";


  /***
   * 点击我的点赞头像进入他人主页
   */
  public static final String CLICK_LIKE_PORTRAIT = "click_like_portrait";

  /***
   * 点击我的-我的动态的发布动态入口
   */
  public static final String CLICK_PROFILE_RELEASE = "click_profile_release";
  /***
   * 我的-我的动态中点击话题标签
   */
  public static final String CLICK_PROFILE_TAG = "click_profile_tag";
  /***
   * 我的-我的动态中点击自定义标签
   */
  public static final String CLICK_CUSTOM_TAG = "click_custom_tag";
  /***
   * 我的-我的动态中点击进入话题页面
   */
  public static final String CLICK_PROFILE_TOPIC = "click_profile_topic";
  /***
   * 我的-动态中自定义标签点击进入话题
   */
  public static final String CLICK_CUSTOM_TOPIC = "click_custom_topic";
  /***
   * 我的-动态的兴趣标签
   */
  public static final String CLICK_PROFILE_INTEREST = "click_profile_interest";
  /***
   * 自定义标签中的兴趣说进入话题
   */
  public static final String CLICK_CUSTOM_INTEREST = "click_custom_interest";

  /***
   * 点击系统消息
   */
  public static final String CLICK_SYSTEM_FRAME = "click_system_frame";
}
