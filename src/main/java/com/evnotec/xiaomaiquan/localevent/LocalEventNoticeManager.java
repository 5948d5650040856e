/*
 * Turns local data-change notices (conversation, message, message progress, message deletion and
 * user cache) into EventBus events. Callers reach the single instance through getInstance. Each
 * notify method captures its arguments in a lambda, wraps it in a SafetyRunnable and enqueues it
 * on the one shared mEventQueue instead of posting directly. When that task runs, it logs the
 * values at verbose level and posts a new event object to the default EventBus.
 */
package com.evnotec.xiaomaiquan.localevent;

import com.idonans.lang.Singleton;
import com.idonans.lang.thread.TaskQueue;
import com.evnotec.xiaomaiquan.common.SafetyRunnable;
import com.evnotec.xiaomaiquan.im.eventbus.IMLocalEventConversationChanged;
import com.evnotec.xiaomaiquan.im.eventbus.IMLocalEventMessageChanged;
import com.evnotec.xiaomaiquan.im.eventbus.IMLocalEventMessageDelete;
import com.evnotec.xiaomaiquan.im.eventbus.IMLocalEventMessageProgressChanged;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class LocalEventNoticeManager {

    /**
     * Builds the instance lazily on the first get(); since the constructor is private, getInstance
     * is the only way to obtain it.
     */
    private static final Singleton<LocalEventNoticeManager> sInstance = new Singleton<LocalEventNoticeManager>() {
        @Override
        protected LocalEventNoticeManager create() {
            return new LocalEventNoticeManager();
        }
    };

    /**
     * Shared by all five notify methods and built with 1; every event this class posts passes
     * through this one queue as a SafetyRunnable task.
     */
    private final TaskQueue mEventQueue = new TaskQueue(1);

    public static LocalEventNoticeManager getInstance() {
        return sInstance.get();
    }

    private LocalEventNoticeManager() {
    }

    /**
     * The arguments are final primitives captured when the method is called, so the queued event
     * carries those values even if the caller's variables change later; skipCache reaches
     * subscribers unchanged.
     */
    public void notifyConversationChanged(final long sessionUserId, final long conversationId, final boolean skipCache) {
        mEventQueue.enqueue(new SafetyRunnable(() -> {
            Timber.v("enqueue: onRun: notifyConversationChanged: IMLocalEventConversationChanged: sessionUserId:%s, conversationId:%s", sessionUserId, conversationId);
            EventBus.getDefault().post(new IMLocalEventConversationChanged(sessionUserId, conversationId, skipCache));
        }));
    }

    public void notifyMessageChanged(final long sessionUserId, final long conversationId, final long localMessageId) {
        mEventQueue.enqueue(new SafetyRunnable(() -> {
            Timber.v("enqueue: onRun: notifyMessageChanged: IMLocalEventMessageChanged: sessionUserId:%s, conversationId:%s, localMessageId:%s", sessionUserId, conversationId, localMessageId);
            EventBus.getDefault().post(new IMLocalEventMessageChanged(sessionUserId, conversationId, localMessageId));
        }));
    }

    /**
     * progress is passed through exactly as given; no range is checked here.
     */
    public void notifyMessageProgressChanged(final long sessionUserId, final long conversationId, final long localMessageId, final int progress) {
        mEventQueue.enqueue(new SafetyRunnable(() -> {
            Timber.v("enqueue: onRun: notifyMessageProgressChanged: IMLocalEventMessageProgressChanged: sessionUserId:%s, conversationId:%s, localMessageId:%s, progress:%s", sessionUserId, conversationId, localMessageId, progress);
            EventBus.getDefault().post(new IMLocalEventMessageProgressChanged(sessionUserId, conversationId, localMessageId, progress));
        }));
    }

    public void notifyMessageDelete(final long sessionUserId, final long conversationId, final long localMessageId) {
        mEventQueue.enqueue(new SafetyRunnable(() -> {
            Timber.v("enqueue: onRun: notifyMessageDelete: IMLocalEventMessageDelete: sessionUserId:%s, conversationId:%s, localMessageId:%s", sessionUserId, conversationId, localMessageId);
            EventBus.getDefault().post(new IMLocalEventMessageDelete(sessionUserId, conversationId, localMessageId));
        }));
    }

    /**
     * Unlike the other four methods, this posts this package's LocalEventUserCacheChanged rather
     * than an IM event class.
     */
    public void notifyUserCacheChanged(final long targetUserId) {
        mEventQueue.enqueue(new SafetyRunnable(() -> {
            Timber.v("enqueue: onRun: notifyUserCacheChanged: LocalEventUserCacheChanged: targetUserId:%s", targetUserId);
            EventBus.getDefault().post(new LocalEventUserCacheChanged(targetUserId));
        }));
    }

}
