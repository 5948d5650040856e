/*
 * Shows one centered image whose icon is chosen from a chat message's send status each time
 * onDynamicUpdate runs. All constructors chain down to the four-argument one, which builds and
 * adds the image view once, so each update only swaps its drawable.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.im.IMConstant;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;

import timber.log.Timber;

/**
 * Send status icon beside an outgoing chat bubble: sending (status 0/1) or failed (status 3),
 * nothing otherwise.
 */
public class IMMessageSendStatusView extends IMMessageDynamicFrameLayout {

    private ImageView mImageView;

    public IMMessageSendStatusView(Context context) {
        this(context, null);
    }

    public IMMessageSendStatusView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMMessageSendStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public IMMessageSendStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mImageView = new AppCompatImageView(context);
        // WRAP_CONTENT with Gravity.CENTER keeps the icon at its own size in the middle of the
        // frame, whatever size the frame is given.
        addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onDynamicUpdate(@Nullable ChatMessage chatMessage) {
        if (DEBUG) {
            Timber.v("onDynamicUpdate %s", chatMessage);
        }
        // A null message gets -1 so the comparisons below need no null check.
        int sendStatus = chatMessage == null ? -1 : chatMessage.sendStatus;
        if (sendStatus == IMConstant.MessageSendStatus.IDLE || sendStatus == IMConstant.MessageSendStatus.SENDING) {
            mImageView.setImageResource(R.mipmap.ic_im_conversation_send_status_small_sending);
        } else if (sendStatus == IMConstant.MessageSendStatus.FAIL) {
            mImageView.setImageResource(R.mipmap.ic_im_conversation_send_status_small_fail);
        } else {
            // Any other status clears the image, so no icon from an earlier update stays shown.
            mImageView.setImageDrawable(null);
        }
    }

}
