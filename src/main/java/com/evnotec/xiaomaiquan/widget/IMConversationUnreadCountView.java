/*
 * Frame layout with one rounded red text view that onDynamicUpdate refreshes from the conversation
 * passed by the parent class. The count is worked out there. updateView then hides the frame for
 * zero or less, or shows either a bare 8 dp dot or an 18 dp badge with the number.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.idonans.lang.util.DimenUtil;
import com.evnotec.xiaomaiquan.im.entity.ChatConversation;

/**
 * 未读消息提示: a red dot, or (setOnlyDrawableBackground(false)) a red badge with the unread
 * count of the target conversation. Hidden while nothing is unread. For the target
 * -2147483648L (all conversations) it is a dot shown while any message is unread.
 */
public class IMConversationUnreadCountView extends IMConversationDynamicFrameLayout {

    private TextView mTextView;
    /**
     * True by default, so the view is a dot until it is set otherwise.
     */
    private boolean mOnlyDrawableBackground = true;

    public IMConversationUnreadCountView(Context context) {
        this(context, null);
    }

    public IMConversationUnreadCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMConversationUnreadCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFF566F);
        // 9 dp corners make an 18 dp badge a full circle and wider badges a pill.
        background.setCornerRadius(DimenUtil.dp2px(9));
        mTextView = new AppCompatTextView(context);
        mTextView.setBackground(background);
        mTextView.setSingleLine(true);
        mTextView.setIncludeFontPadding(false);
        mTextView.setTextSize(10);
        mTextView.setTextColor(0xFFFFFFFF);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts hidden, as with a count of 0.
        updateView(0);
    }

    public void setOnlyDrawableBackground(boolean onlyDrawableBackground) {
        // Takes effect at the next update; the current look is not redrawn.
        mOnlyDrawableBackground = onlyDrawableBackground;
    }

    @Override
    protected void onDynamicUpdate(@Nullable ChatConversation conversation, boolean hasAnyUnReadMessages, @Nullable Object dynamicObject) {
        long count;
        // For the all-conversations target only whether anything is unread matters, so the count
        // is 1 or 0.
        if (getTargetConversationId() == -2147483648L) {
            count = hasAnyUnReadMessages ? 1 : 0;
        } else {
            count = conversation == null ? 0 : conversation.unreadCount;
        }
        updateView(count);
    }

    private void updateView(long count) {
        if (count <= 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // The all-conversations target always gets the dot, whatever the flag says.
        if (mOnlyDrawableBackground || getTargetConversationId() == -2147483648L) {
            int size = DimenUtil.dp2px(8);
            mTextView.setText(null);
            mTextView.setMinWidth(size);
            mTextView.setMinHeight(size);
            // Minimum size with zero padding and no text makes an 8 dp dot.
            mTextView.setPadding(0, 0, 0, 0);
        } else {
            int size = DimenUtil.dp2px(18);
            // Counts above 99 show as "99+", e.g. 150; 5 dp of padding on each side widens the
            // badge for two or three characters.
            mTextView.setText(count > 99 ? "99+" : String.valueOf(count));
            mTextView.setMinWidth(size);
            mTextView.setMinHeight(size);
            mTextView.setPadding(DimenUtil.dp2px(5), 0, DimenUtil.dp2px(5), 0);
        }
    }
}
