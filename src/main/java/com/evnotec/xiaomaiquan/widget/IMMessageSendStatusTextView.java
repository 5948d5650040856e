/*
 * Renders one line summarizing a chat message: an optional icon for pending or failed sends,
 * followed by a short text for the message type. The two icons are loaded and given bounds once,
 * at construction. onDynamicUpdate calls buildStatusText on each update, which first appends the
 * icon as an image span and then the trimmed summary. Voice, image, video, location and heart
 * messages get fixed bracketed labels. A match-success message gets a time distance plus the other
 * user's name. Every other type falls back to its raw msgText.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.im.IMConstant;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.manager.UserCacheManager;
import com.evnotec.xiaomaiquan.utils.FormatUtil;
import com.evnotec.xiaomaiquan.widget.span.AlignImageSpan;

import timber.log.Timber;

/**
 * 会话消息的发送状态(发送中/发送失败)与消息摘要视图
 */
public class IMMessageSendStatusTextView extends IMMessageDynamicFrameLayout {

    private TextView mTextView;
    private Drawable mSendFailDrawable;
    private Drawable mSendingDrawable;

    public IMMessageSendStatusTextView(Context context) {
        this(context, null);
    }

    public IMMessageSendStatusTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMMessageSendStatusTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public IMMessageSendStatusTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // AlignImageSpan is handed these drawables directly, so their bounds are fixed here to the
        // intrinsic size once rather than on each update.
        mSendFailDrawable = context.getDrawable(R.mipmap.ic_im_conversation_send_status_small_fail);
        mSendFailDrawable.setBounds(0, 0, mSendFailDrawable.getIntrinsicWidth(), mSendFailDrawable.getIntrinsicHeight());
        mSendingDrawable = context.getDrawable(R.mipmap.ic_im_conversation_send_status_small_sending);
        mSendingDrawable.setBounds(0, 0, mSendingDrawable.getIntrinsicWidth(), mSendingDrawable.getIntrinsicHeight());

        mTextView = new AppCompatTextView(context);
        mTextView.setSingleLine(true);
        mTextView.setMaxLines(1);
        mTextView.setIncludeFontPadding(false);
        // The one-argument setTextSize takes its value in sp.
        mTextView.setTextSize(12);
        mTextView.setTextColor(0xFF999999);
        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        // -1 is MATCH_PARENT for both width and height.
        addView(mTextView, -1, -1);
    }

    @Override
    protected void onDynamicUpdate(@Nullable ChatMessage chatMessage) {
        if (DEBUG) {
            Timber.v("onDynamicUpdate %s", chatMessage);
        }
        if (chatMessage == null) {
            mTextView.setText(null);
        } else {
            mTextView.setText(buildStatusText(chatMessage));
        }
    }

    private CharSequence buildStatusText(@NonNull ChatMessage chatMessage) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int sendStatus = chatMessage.sendStatus;
        switch (sendStatus) {
            // IDLE is treated like SENDING, so a message that has not started sending also shows
            // the sending icon.
            case IMConstant.MessageSendStatus.IDLE:
            case IMConstant.MessageSendStatus.SENDING: {
                // The placeholder word is spanned end to end by the image span, so the icon takes
                // its place on screen.
                SpannableString spannableString = new SpannableString("[sending]");
                AlignImageSpan imageSpan = new AlignImageSpan(mSendingDrawable);
                spannableString.setSpan(imageSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(spannableString);
            }
            break;
            case IMConstant.MessageSendStatus.FAIL: {
                SpannableString spannableString = new SpannableString("[fail]");
                AlignImageSpan imageSpan = new AlignImageSpan(mSendFailDrawable);
                spannableString.setSpan(imageSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(spannableString);
            }
            break;
            // Any other status adds no icon, leaving the builder empty before the summary.
            default: {

            }
            break;
        }

        String statusText;
        switch (chatMessage.msgType) {
            case IMConstant.MessageType.MESSAGE_TYPE_VOICE: {
                statusText = "[语音]";
            }
            break;
            case IMConstant.MessageType.MESSAGE_TYPE_IMAGE: {
                statusText = "[图片]";
            }
            break;
            case IMConstant.MessageType.MESSAGE_TYPE_VIDEO: {
                statusText = "[视频]";
            }
            break;
            case IMConstant.MessageType.MESSAGE_TYPE_LOCATION: {
                statusText = "[位置]";
            }
            break;
            case IMConstant.MessageType.MESSAGE_TYPE_HEART: {
                statusText = "[心跳]";
            }
            break;
            // The name belongs to whichever side is not the session user. Any exception here, for
            // example from the user cache lookup, is printed and leaves statusText null, so only
            // the status icon, if any, is shown.
            case IMConstant.MessageType.MESSAGE_TYPE_MATCH_SUCCESS: {
                try {
                    long userId = SessionManager.getInstance().getSessionUserId();
                    long likeOtherId;
                    if (chatMessage.fromUserId == userId) {
                        likeOtherId = chatMessage.toUserId;
                    } else {
                        likeOtherId = chatMessage.fromUserId;
                    }
                    String likeOtherName = UserCacheManager.getInstance().getByUserId(likeOtherId, false).username;

                    // The result reads as "<time distance> 与<name>相互喜欢", with the time text from
                    // FormatUtil.getHumanTimeDistance applied to msgServerTime.
                    statusText = FormatUtil.getHumanTimeDistance(chatMessage.msgServerTime, new FormatUtil.DefaultDateFormatOptions())
                            + " 与" + likeOtherName
                            + "相互喜欢";
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    statusText = null;
                }
            }
            break;
            default: {
                // A null msgText leaves only the status icon, since null summaries are skipped
                // below.
                statusText = chatMessage.msgText;
            }
            break;
        }

        // Trimming drops leading and trailing whitespace, so the single ellipsized line starts
        // with content.
        if (statusText != null) {
            builder.append(statusText.trim());
        }
        return builder;
    }

}
