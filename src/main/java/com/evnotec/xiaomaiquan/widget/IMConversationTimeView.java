/*
 * Frame layout holding one single-line grey text view that shows how long ago the followed
 * conversation last changed. Each onDynamicUpdate from the parent class recomputes the text from
 * the conversation.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.evnotec.xiaomaiquan.im.entity.ChatConversation;
import com.evnotec.xiaomaiquan.utils.FormatUtil;

/**
 * 私信列表 显示会话最后更新时间
 */
public class IMConversationTimeView extends IMConversationDynamicFrameLayout {

    private TextView mTextView;

    public IMConversationTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMConversationTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextView = new AppCompatTextView(context);
        mTextView.setSingleLine(true);
        mTextView.setIncludeFontPadding(false);
        mTextView.setTextSize(12);
        mTextView.setTextColor(0xFF999999);
        mTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        // Fills the frame; the text sits at the end and is centred vertically.
        addView(mTextView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onDynamicUpdate(@Nullable ChatConversation conversation, boolean hasAnyUnReadMessages, @Nullable Object dynamicObject) {
        // The later of the last change and the draft time is shown, so saving a draft also moves
        // the time; a null conversation gives -1.
        long time = conversation == null ? -1 : Math.max(conversation.lastModify, conversation.draftTime);
        // Zero or less clears the text, e.g. a conversation with neither time set shows nothing.
        if (time > 0) {
            mTextView.setText(FormatUtil.getHumanTimeDistance(time, new FormatUtil.DefaultShortDateFormatOptions()));
        } else {
            mTextView.setText(null);
        }
    }
}
