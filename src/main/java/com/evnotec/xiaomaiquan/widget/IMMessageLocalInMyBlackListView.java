/*
 * Shows a local notice that the other party is on the current user's blacklist, followed by either
 * a bold red tappable "移除" link or the plain text "已移除". onDynamicUpdate rebuilds the text from
 * the message each time. Tapping the link resolves the other user's id and calls the
 * remove-from-blacklist API on an io thread. On success it stamps the stored message's
 * msgServerTime. buildText reads a positive msgServerTime as already removed, so a later rebuild
 * from the updated message shows the plain text instead of the link.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.idonans.lang.DisposableHolder;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.im.core.db.entity.Message;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.im.impl.MessageManager;
import com.evnotec.xiaomaiquan.manager.SessionManager;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

/**
 * 对方在自己的黑名单中
 */
public class IMMessageLocalInMyBlackListView extends IMMessageDynamicFrameLayout {

    private TextView mTextView;

    /**
     * Holds the Disposable of the removal request started from the link.
     */
    private final DisposableHolder mRequestHolder = new DisposableHolder();

    public IMMessageLocalInMyBlackListView(Context context) {
        this(context, null);
    }

    public IMMessageLocalInMyBlackListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMMessageLocalInMyBlackListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public IMMessageLocalInMyBlackListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        AppCompatTextView textView = new AppCompatTextView(context);
        mTextView = textView;

        textView.setSingleLine(true);
        textView.setMaxLines(1);
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // LinkMovementMethod dispatches taps to the ClickableSpan built in buildText; without it
        // the link would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onDynamicUpdate(@Nullable ChatMessage chatMessage) {
        if (DEBUG) {
            Timber.v("onDynamicUpdate %s", chatMessage);
        }
        // Clearing on null keeps a reused view from showing a previous message's notice.
        if (chatMessage == null) {
            mTextView.setText(null);
        } else {
            mTextView.setText(buildText(chatMessage));
        }
    }

    private CharSequence buildText(final @NonNull ChatMessage chatMessage) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(chatMessage.msgText);

        builder.append("，");

        // msgServerTime serves as the removed flag for this local message.
        // requestRemoveFromBlackList sets it to the current time after the API call succeeds.
        if (chatMessage.msgServerTime > 0) {
            builder.append("已移除");
        } else {
            SpannableString spanToRemove = new SpannableString("移除");
            // The span covers the whole word. updateDrawState replaces the default link look with
            // bold, red 0xFFFF566F and underline.
            spanToRemove.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setTypeface(Typeface.DEFAULT_BOLD);
                    ds.setColor(0xFFFF566F);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    Timber.v("onClick span to remove");
                    requestRemoveFromBlackList(chatMessage);
                }
            }, 0, spanToRemove.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spanToRemove);
        }

        return builder;
    }

    private void requestRemoveFromBlackList(final @NonNull ChatMessage chatMessage) {
        // The target-id check runs inside the chain, so an invalid id or an HTTP failure reaches
        // the error callback and is only logged.
        mRequestHolder.set(
                Single.just(chatMessage)
                        .map(message -> {
                            // The target is whichever side is not the session user. With session
                            // user 10, a message from 10 to 42 and one from 42 to 10 both give 42.
                            long sessionUserId = SessionManager.getInstance().getSessionUserId();
                            long targetUserId;
                            if (message.fromUserId == sessionUserId) {
                                targetUserId = message.toUserId;
                            } else {
                                targetUserId = message.fromUserId;
                            }

                            // Rejects a missing or non-positive id, and an id equal to the session
                            // user, which happens when both sides are the session user.
                            if (targetUserId <= 0 || targetUserId == sessionUserId) {
                                throw new IllegalArgumentException("invalid target user id:" + targetUserId + ", session user id:" + sessionUserId);
                            }
                            return targetUserId;
                        })
                        .flatMap(targetUserId -> CommonHttpApi.removeFromBlack(targetUserId).firstOrError())
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(aBoolean -> {
                            // Only the fields the update needs are set on a fresh Message. id and
                            // conversationId identify the row, and msgServerTime becomes positive,
                            // which buildText reads as already removed.
                            Message message = new Message();
                            message.id = chatMessage.id;
                            message.conversationId = chatMessage.conversationId;
                            message.msgServerTime = System.currentTimeMillis();
                            // Skips the local update if the session has logged out while the
                            // request was in flight.
                            if (SessionManager.getInstance().isLogin()) {
                                MessageManager.getInstance().update(SessionManager.getInstance().getSessionUserId(), message);
                            }
                        }, throwable -> {
                            Timber.e(throwable);
                        })
        );
    }

}
