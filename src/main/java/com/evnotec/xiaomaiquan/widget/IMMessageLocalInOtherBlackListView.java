/*
 * Shows the message's own text as a centered, single-line, white notice that the other party has
 * blacklisted the current user. onDynamicUpdate copies msgText into the TextView, or clears it for
 * a null message. Unlike the own-blacklist notice, it offers no tappable action.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.evnotec.xiaomaiquan.im.entity.ChatMessage;

import timber.log.Timber;

/**
 * 对方将自己加入了黑名单
 */
public class IMMessageLocalInOtherBlackListView extends IMMessageDynamicFrameLayout {

    /**
     * The only child, created in initFromAttributes and rewritten on every update.
     */
    private TextView mTextView;

    public IMMessageLocalInOtherBlackListView(Context context) {
        this(context, null);
    }

    public IMMessageLocalInOtherBlackListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMMessageLocalInOtherBlackListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public IMMessageLocalInOtherBlackListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        AppCompatTextView textView = new AppCompatTextView(context);
        mTextView = textView;

        textView.setSingleLine(true);
        textView.setMaxLines(1);
        textView.setIncludeFontPadding(false);
        // Text is centered both ways, and long text is cut in the middle with an ellipsis so it
        // stays on its single line.
        textView.setGravity(Gravity.CENTER);
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onDynamicUpdate(@Nullable ChatMessage chatMessage) {
        if (DEBUG) {
            Timber.v("onDynamicUpdate %s", chatMessage);
        }
        // Clearing on null keeps a reused view from showing a previous message's text.
        if (chatMessage == null) {
            mTextView.setText(null);
        } else {
            mTextView.setText(chatMessage.msgText);
        }
    }

}
