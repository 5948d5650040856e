package com.evnotec.xiaomaiquan.moudle.mainpage;

/**
 * 主页面对外提供的能力接口
 */
public interface IMainPage {

    /**
     * 展示“见见”页面
     */
    void showMeetPage();

    /**
     * 展示“聊聊”页面
     */
    void showChatPage();

    /**
     * 刷新“见见”页面
     */
    void refreshMeetPage();

    /**
     * 滚动“聊聊”页面到列表顶部
     */
    void scrollChatPageToTop();

    /**
     * 对应见见页面的选项按钮点击
     */
    void meetOptionClick();

}
