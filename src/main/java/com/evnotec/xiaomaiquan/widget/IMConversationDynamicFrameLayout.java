/*
 * Keeps a conversation-list widget in step with local conversation change events. It reloads data
 * on the io scheduler and hands the result to subclasses on the main thread. The target is either
 * one conversation id or the sentinel -2147483648, which stands for all conversations. Both
 * setTargetConversationId and matching events go through requestLoadDynamic. That method reads the
 * unread state and the conversation, lets loadCustomDynamicObject add an extra value, and then
 * calls onDynamicUpdate.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.idonans.lang.DisposableHolder;
import com.idonans.lang.thread.Threads;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.GlobalEventLink;
import com.evnotec.xiaomaiquan.im.IMManager;
import com.evnotec.xiaomaiquan.im.entity.ChatConversation;
import com.evnotec.xiaomaiquan.im.eventbus.IMLocalEventConversationChanged;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

/**
 * 私信列表 相关的根据聊天会话事件同步更新的 FrameLayout 实现
 */
public abstract class IMConversationDynamicFrameLayout extends FrameLayout {

    private final boolean DEBUG = Debug.isDebugWidget();

    public IMConversationDynamicFrameLayout(Context context) {
        this(context, null);
    }

    public IMConversationDynamicFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMConversationDynamicFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Registered once at construction; the listener filters on the current
        // mTargetConversationId, so it keeps working after the target changes.
        GlobalEventLink.addOnIMLocalEventConversationChangedWeakEventListener(mListener);
    }

    /**
     * Starts at 0 until setTargetConversationId is called.
     */
    private long mTargetConversationId;
    private final DisposableHolder mRequestHolder = new DisposableHolder();
    private final GlobalEventLink.OnIMLocalEventConversationChangedWeakEventListener mListener = new GlobalEventLink.OnIMLocalEventConversationChangedWeakEventListener() {
        @Override
        public void onIMLocalEventConversationChanged(IMLocalEventConversationChanged event) {
            if (mTargetConversationId == -2147483648L) {
                // 目标为全部会话, 任意会话变化都需要刷新
                Threads.postUi(() -> {
                    // Checked again inside the posted task because the target may have been
                    // switched between posting and running.
                    if (mTargetConversationId == -2147483648L) {
                        requestLoadDynamic(false);
                    }
                });
                return;
            }

            final long targetConversationId = event.conversationId;
            if (mTargetConversationId != targetConversationId) {
                // 和目标 conversation 不匹配
                return;
            }

            // The event id is captured so the posted task only reloads if the view still targets
            // that same conversation.
            Threads.postUi(() -> {
                if (mTargetConversationId == targetConversationId) {
                    requestLoadDynamic(false);
                }
            });
        }
    };

    public void setTargetConversationId(long conversationId) {
        // The same id does nothing; a new id blanks the old content at once through quickSwitch
        // and starts a fresh load.
        if (mTargetConversationId != conversationId) {
            mTargetConversationId = conversationId;
            requestLoadDynamic(true);
        }
    }

    public long getTargetConversationId() {
        return mTargetConversationId;
    }

    private void requestLoadDynamic(boolean quickSwitch) {
        if (quickSwitch) {
            // With a null conversation and no object, subclasses clear stale content while the new
            // load runs; for example, the draft view hides both of its children.
            onDynamicUpdate(null, false, null);
        }

        // One-element arrays let the worker-thread lambdas pass values to the main-thread
        // subscriber, since lambdas may only capture effectively final locals.
        final Object[] dynamicObject = new Object[]{null};
        if (mTargetConversationId == -2147483648L) {
            // load for all conversations
            mRequestHolder.set(Single.fromCallable(() -> IMManager.getInstance().hasAnyUnreadMessages())
                    .map(hasAnyUnreadMessages -> {
                        dynamicObject[0] = loadCustomDynamicObject(mTargetConversationId, null, hasAnyUnreadMessages);
                        return hasAnyUnreadMessages;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(hasAnyUnreadMessages -> {
                        onDynamicUpdate(null, hasAnyUnreadMessages, dynamicObject[0]);
                    }, Timber::e));
            return;
        }

        final boolean[] hasUnread = new boolean[]{false};
        // If getConversationById returns null, RxJava 2 turns that into an error that is only
        // logged, so onDynamicUpdate is not called.
        mRequestHolder.set(Single.fromCallable(() -> IMManager.getInstance().getConversationById(mTargetConversationId))
                .map(conversation -> {
                    // This is the global unread flag across all conversations, not one for this
                    // conversation alone.
                    hasUnread[0] = IMManager.getInstance().hasAnyUnreadMessages();
                    return conversation;
                })
                .map(conversation -> {
                    dynamicObject[0] = loadCustomDynamicObject(mTargetConversationId, conversation, hasUnread[0]);
                    return conversation;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(conversation -> {
                    onDynamicUpdate(conversation, hasUnread[0], dynamicObject[0]);
                }, Timber::e));
    }

    /**
     * Runs on the io scheduler before onDynamicUpdate; conversation is null for the
     * all-conversations target.
     */
    @Nullable
    @WorkerThread
    protected Object loadCustomDynamicObject(long conversationId, @Nullable ChatConversation conversation, boolean hasAnyUnreadMessages) {
        // override this method for additional dynamic object
        return null;
    }

    /**
     * Called on the main thread with the loaded values, and directly with null, false, null on
     * every target switch.
     */
    protected abstract void onDynamicUpdate(@Nullable ChatConversation conversation, boolean hasAnyUnreadMessages, @Nullable Object dynamicObject);

}
