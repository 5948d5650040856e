/*
 * Frame layout that follows one local message id: it loads the message on an io thread and hands
 * it to onDynamicUpdate on the main thread. Changing the id clears the view at once and starts a
 * load. A global message-changed event for the same id starts a reload. Each new load takes the
 * place of the previous one in mRequestHolder, and the id is checked again when a result arrives,
 * so a result for an old id is dropped.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.idonans.lang.DisposableHolder;
import com.idonans.lang.thread.Threads;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.GlobalEventLink;
import com.evnotec.xiaomaiquan.im.IMManager;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Message twin of {@link IMConversationDynamicFrameLayout}: follows one local message id and
 * reloads the message when a message-changed event names that id.
 */
public abstract class IMMessageDynamicFrameLayout extends FrameLayout {

    protected final boolean DEBUG = Debug.isDebugWidget();

    /**
     * -1 means no message is followed.
     */
    private long mTargetLocalMessageId = -1;
    private final DisposableHolder mRequestHolder = new DisposableHolder();
    /**
     * Events are checked against the id first to skip other messages cheaply, then again on the
     * main thread in case the target changed in the meantime.
     */
    private final GlobalEventLink.OnIMLocalEventMessageChangedWeakEventListener mListener = event -> {
        final long targetLocalMessageId = event.localMessageId;
        if (mTargetLocalMessageId != targetLocalMessageId) {
            return;
        }
        Threads.postUi(() -> {
            if (mTargetLocalMessageId == targetLocalMessageId) {
                requestLoadDynamic(false);
            }
        });
    };

    public IMMessageDynamicFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Registered once per view at construction; the field holds the listener for the view's
        // lifetime.
        GlobalEventLink.addOnIMLocalEventMessageChangedWeakEventListener(mListener);
    }

    public void setTargetLocalMessageId(long localMessageId) {
        if (mTargetLocalMessageId != localMessageId) {
            mTargetLocalMessageId = localMessageId;
            // Setting the same id again is ignored and does not reload.
            requestLoadDynamic(true);
        }
    }

    private void requestLoadDynamic(boolean quickSwitch) {
        if (quickSwitch) {
            // On a switch the old content is cleared with null before the new message loads;
            // reloads from events skip this and keep the old content until the result arrives.
            onDynamicUpdate(null);
        }
        // Captured so the background query and the result check both use the id that was current
        // at request time.
        final long localMessageId = mTargetLocalMessageId;
        // The subscription is kept in mRequestHolder, in place of any earlier one.
        mRequestHolder.set(Single.fromCallable(() -> {
            ChatMessage chatMessage = IMManager.getInstance().getMessage(localMessageId);
            // A missing message becomes an empty ChatMessage because an RxJava Single cannot emit
            // null.
            return chatMessage == null ? new ChatMessage() : chatMessage;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chatMessage -> {
                    // Results for an id that is no longer the target are dropped.
                    if (mTargetLocalMessageId == localMessageId) {
                        // an empty ChatMessage (id -1) stands for a message that no longer exists
                        onDynamicUpdate(chatMessage.id == -1 ? null : chatMessage);
                    }
                }, Timber::e));
    }

    /**
     * Called on the main thread; null while switching or when the message is gone.
     */
    protected abstract void onDynamicUpdate(@Nullable ChatMessage chatMessage);

}
