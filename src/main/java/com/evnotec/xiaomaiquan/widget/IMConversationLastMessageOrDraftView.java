/*
 * Shows one line for a conversation row: the draft with a red tag if there is one, otherwise the
 * last message, otherwise nothing. loadCustomDynamicObject fetches the last message from lastMsgId
 * on the worker thread. onDynamicUpdate then chooses which of the two full-size children is
 * visible. A valid draft always takes priority over the last message.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.im.IMManager;
import com.evnotec.xiaomaiquan.im.entity.ChatConversation;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;

/**
 * 私信列表 显示最后一条消息或草稿
 */
public class IMConversationLastMessageOrDraftView extends IMConversationDynamicFrameLayout {

    private final boolean DEBUG = Debug.isDebugWidget();

    public IMConversationLastMessageOrDraftView(Context context) {
        this(context, null);
    }

    public IMConversationLastMessageOrDraftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMConversationLastMessageOrDraftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    /**
     * Both children fill the layout, and only their visibility decides which one shows.
     */
    private TextView mDraftTextView;
    private IMMessageSendStatusTextView mLastMessageView;

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mDraftTextView = new AppCompatTextView(context);
        mDraftTextView.setSingleLine(true);
        mDraftTextView.setEllipsize(TextUtils.TruncateAt.END);
        mDraftTextView.setMaxLines(1);
        mDraftTextView.setIncludeFontPadding(false);
        mDraftTextView.setTextSize(12f);
        mDraftTextView.setTextColor(0xFF999999);
        mDraftTextView.setGravity(Gravity.CENTER_VERTICAL);
        addView(mDraftTextView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mLastMessageView = new IMMessageSendStatusTextView(context);
        addView(mLastMessageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onDynamicUpdate(@Nullable ChatConversation conversation, boolean hasAnyUnReadMessages, @Nullable Object dynamicObject) {
        final boolean hasDraft;
        if (conversation != null) {
            String draftText = conversation.draftText;
            if (draftText != null) {
                draftText = draftText.trim();
            }
            // A draft counts only if its trimmed text is non-empty and draftTime is positive; a
            // null or all-blank draft such as "   " falls through to the last message.
            hasDraft = !TextUtils.isEmpty(draftText) && conversation.draftTime > 0L;
            if (hasDraft) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                SpannableString draftSpan = new SpannableString("[草稿]");
                // The colour covers only the four characters of the tag, and the
                // exclusive-exclusive flags keep the appended text grey; for example, "  hi "
                // shows as [草稿]hi with only [草稿] in red.
                draftSpan.setSpan(new ForegroundColorSpan(0xFFFF566F), 0, draftSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(draftSpan);
                ssb.append(draftText);
                mDraftTextView.setText(ssb);

                ViewUtil.setVisibilityIfChanged(mDraftTextView, VISIBLE);
                ViewUtil.setVisibilityIfChanged(mLastMessageView, GONE);
                return;
            }

            ChatMessage lastMessage = null;
            // A lookup that found no message leaves dynamicObject null, so the code falls through
            // and hides both children.
            if (dynamicObject instanceof ChatMessage) {
                lastMessage = (ChatMessage) dynamicObject;
            }
            if (lastMessage != null) {
                mLastMessageView.setTargetLocalMessageId(lastMessage.id);
                ViewUtil.setVisibilityIfChanged(mDraftTextView, GONE);
                ViewUtil.setVisibilityIfChanged(mLastMessageView, VISIBLE);
                return;
            }
        }
        // Also reached for a null conversation, which happens on a target switch and for the
        // all-conversations target.
        ViewUtil.setVisibilityIfChanged(mDraftTextView, GONE);
        ViewUtil.setVisibilityIfChanged(mLastMessageView, GONE);
    }

    @Nullable
    @Override
    protected Object loadCustomDynamicObject(long conversationId, @Nullable ChatConversation conversation, boolean hasAnyUnreadMessages) {
        // A lastMsgId of zero or less means there is no message, so no lookup is made.
        if (conversation != null && conversation.lastMsgId > 0) {
            return IMManager.getInstance().getMessage(conversation.lastMsgId);
        }
        return null;
    }
}
