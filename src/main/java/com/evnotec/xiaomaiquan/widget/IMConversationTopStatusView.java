/*
 * Marks pinned conversations by painting a light grey background when the loaded conversation's
 * top flag is 1, and removing the background otherwise. It loads nothing beyond the conversation
 * itself.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.im.entity.ChatConversation;

/**
 * 私信列表 显示 置顶 状态
 */
public class IMConversationTopStatusView extends IMConversationDynamicFrameLayout {

    private final boolean DEBUG = Debug.isDebugWidget();

    public IMConversationTopStatusView(Context context) {
        this(context, null);
    }

    public IMConversationTopStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMConversationTopStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }

    @Override
    protected void onDynamicUpdate(@Nullable ChatConversation conversation, boolean hasAnyUnReadMessages, @Nullable Object dynamicObject) {
        // A null conversation, sent on every target switch and for the all-conversations target,
        // clears the background the same way an unpinned one does.
        if (conversation != null && conversation.top == 1) {
            setBackgroundColor(0xFFF2F4F5);
        } else {
            setBackground(null);
        }
    }
}
