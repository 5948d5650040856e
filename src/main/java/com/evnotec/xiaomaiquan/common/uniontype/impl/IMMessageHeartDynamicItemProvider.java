/*
 * Shared binding for animated heart messages shown with Lottie; the send and received subclasses
 * call it first and then add their own views. A tap starts the animation when it is not already
 * running. A message whose status is IDLE or SENDING and whose local time is after the sender's
 * recorded long-press start time instead loops the animation and vibrates. For such a message a
 * listener is registered with GlobalEventLink and also stored in the view's R.id.image tag. When
 * the long-press time changes, that listener stops the loop only if the tag still holds it, so a
 * view rebound to another message ignores stale events.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Service;
import android.os.Vibrator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Preconditions;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.GlobalEventLink;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.IMConstant;
import com.evnotec.xiaomaiquan.im.IMSettings;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;

import timber.log.Timber;

/**
 * 动态小心心的基本布局（长按发送的动态小心心会循环执行放大缩小的动效）
 */
public abstract class IMMessageHeartDynamicItemProvider extends IMMessageItemProvider {

    private static final boolean DEBUG = Debug.isDebug();

    public IMMessageHeartDynamicItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper, UnionTypeDataObject unionTypeDataObject, DataObject<ChatMessage> dataObject) {
        final Viewer viewer = new Viewer(helper);
        final ChatMessage chatMessage = dataObject.object;
        Preconditions.checkNotNull(chatMessage);

        updateMessageTimeView(viewer.mMessageTime, helper, dataObject);
        // The R.id.lottie_layer_name tag marks a view that already has the animator listener. A
        // recycled view therefore gets exactly one listener, instead of one more on every bind.
        if (viewer.mImage.getTag(R.id.lottie_layer_name) == null) {
            LottieOnCompositionLoadedListener listener = new LottieOnCompositionLoadedListener();
            viewer.mImage.addAnimatorListener(listener);
            viewer.mImage.setTag(R.id.lottie_layer_name, listener);
        }

        ViewUtil.onClick(viewer.mImage, v -> {
            if (!viewer.mImage.isAnimating()) {
                viewer.mImage.playAnimation();
            }
        });
        // The long press on the image is reported through the holder's child long-click handling,
        // while the tap is handled here.
        helper.addOnLongClickListener(R.id.image);

        // Start time of the sender's current long press, read from the cached settings. A value of
        // 0 or less fails the check below.
        final long delaySendHeartIMMessageLongPressedStartTime = IMSettings.getInstance().getCache(chatMessage.fromUserId).getDelaySendHeartIMMessageLongPressedStartTime();
        // Example: start time 1000, status SENDING. A message with msgLocalTime 1200 loops. One
        // with msgLocalTime 900 predates the press and falls through to the reset below.
        if ((chatMessage.sendStatus == IMConstant.MessageSendStatus.IDLE || chatMessage.sendStatus == IMConstant.MessageSendStatus.SENDING)
                && delaySendHeartIMMessageLongPressedStartTime > 0 && chatMessage.msgLocalTime > delaySendHeartIMMessageLongPressedStartTime) {
            // 长按期间的消息循环执行放大缩小的动效
            viewer.mImage.setRepeatCount(ValueAnimator.INFINITE);
            viewer.mImage.playAnimation();

            // The vibrator is reached on a background thread. If there is no vibrator service the
            // step is skipped.
            Threads.postBackground(() -> {
                Vibrator vibrator = (Vibrator) ContextUtil.getContext().getSystemService(Service.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(200);
                }
            });

            // The one-element array lets the lambda compare the tag against its own reference,
            // which a lambda cannot name directly.
            GlobalEventLink.OnIMDynamicHeartLongPressedTimeUpdateChangedWeakEventListener[] listeners = new GlobalEventLink.OnIMDynamicHeartLongPressedTimeUpdateChangedWeakEventListener[1];
            listeners[0] = message -> {
                // The current long-press time is read when the event fires, then the view work is
                // moved to the UI thread.
                final long longPressedTime = IMSettings.getInstance().getCache(chatMessage.fromUserId).getDelaySendHeartIMMessageLongPressedStartTime();
                Threads.runOnUi(() -> {
                    if (viewer.mImage.getTag(R.id.image) != listeners[0]) {
                        return;
                    }

                    // The loop stops once the message is no longer IDLE, no press is active (time
                    // 0 or less), or a newer press started after this message. Clearing the tag
                    // turns any later event for this view into a no-op.
                    if (chatMessage.sendStatus != IMConstant.MessageSendStatus.IDLE || longPressedTime <= 0 || chatMessage.msgLocalTime <= longPressedTime) {
                        if (viewer.mImage.getRepeatCount() != 0) {
                            viewer.mImage.cancelAnimation();
                            viewer.mImage.setFrame(0);
                            viewer.mImage.setRepeatCount(0);
                        }
                        viewer.mImage.setTag(R.id.image, null);
                    }
                });
            };

            // The view's tag keeps a reference to the listener and marks which listener owns this
            // view. A later bind overwrites or clears it.
            viewer.mImage.setTag(R.id.image, listeners[0]);
            GlobalEventLink.addOnIMDynamicHeartLongPressedTimeUpdateChangedWeakEventListener(listeners[0]);
            // Returning here skips the reset below, which would undo the loop just started.
            return;
        }

        // For a message that does not loop, a view recycled from a looping one is stopped, rewound
        // to frame 0 and set to play once. Its tag is cleared so that pending events ignore it.
        if (viewer.mImage.getRepeatCount() != 0) {
            viewer.mImage.cancelAnimation();
            viewer.mImage.setFrame(0);
            viewer.mImage.setRepeatCount(0);
        }
        viewer.mImage.setTag(R.id.image, null);
    }

    private static class Viewer {
        private TextView mMessageTime;
        private LottieAnimationView mImage;

        private Viewer(BaseViewHolder helper) {
            mMessageTime = helper.getView(R.id.message_time);
            mImage = helper.getView(R.id.image);
        }
    }

    /**
     * One instance is attached per view through the tag check above. It vibrates for 200 ms on
     * start and on every repeat, so a looping heart vibrates each cycle. End and cancel only log
     * in debug builds.
     */
    private static class LottieOnCompositionLoadedListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            if (DEBUG) {
                Timber.v("onAnimationStart");
            }
            Threads.postBackground(() -> {
                Vibrator vibrator = (Vibrator) ContextUtil.getContext().getSystemService(Service.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(200);
                }
            });
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (DEBUG) {
                Timber.v("onAnimationEnd");
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (DEBUG) {
                Timber.v("onAnimationCancel");
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            if (DEBUG) {
                Timber.v("onAnimationRepeat");
            }
            Threads.postBackground(() -> {
                Vibrator vibrator = (Vibrator) ContextUtil.getContext().getSystemService(Service.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(200);
                }
            });
        }
    }
}
