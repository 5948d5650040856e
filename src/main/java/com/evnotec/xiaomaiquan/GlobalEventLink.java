/*
 * Registers a single subscriber on the default EventBus and re-broadcasts five event types to
 * weakly held listeners. For each event, the subscriber posts a background task. That task copies
 * the matching WeakHashMap's keys under its lock and enqueues one WeakEventInvokeSafeRunnable per
 * listener onto a shared TaskQueue. Each runnable calls its listener only if the listener is still
 * reachable, and it logs anything the listener throws. start() must be called before events are
 * forwarded; it also pushes the current session into the IM layer, which is repeated on every
 * session change. No removal method exists, so an entry disappears only when its listener is
 * garbage collected.
 */
package com.evnotec.xiaomaiquan;

import androidx.annotation.Nullable;

import com.google.common.collect.Lists;
import com.idonans.lang.WeakAbortSignal;
import com.idonans.lang.thread.TaskQueue;
import com.idonans.lang.thread.Threads;
import com.evnotec.xiaomaiquan.im.IMManager;
import com.evnotec.xiaomaiquan.im.IMSettings;
import com.evnotec.xiaomaiquan.im.eventbus.IMDynamicHeartLongPressedTimeUpdateChanged;
import com.evnotec.xiaomaiquan.im.eventbus.IMLocalEventConversationChanged;
import com.evnotec.xiaomaiquan.im.eventbus.IMLocalEventMessageChanged;
import com.evnotec.xiaomaiquan.localevent.LocalEventUserCacheChanged;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.manager.eventbus.SessionChangedEvent;

import java.util.Collection;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class GlobalEventLink {

    /**
     * Read once at class initialisation; later changes to the debug flags are not seen.
     */
    private static final boolean DEBUG = Debug.isDebug();

    private static final GlobalEventLink INSTANCE = new GlobalEventLink();

    /**
     * Guarded by the class lock, so repeated start() calls register INSTANCE only once; EventBus
     * rejects registering the same subscriber twice.
     */
    private static boolean sRegisted = false;

    public static void start() {
        if (DEBUG) {
            Timber.v("start");
        }
        synchronized (GlobalEventLink.class) {
            if (!sRegisted) {
                sRegisted = true;
                EventBus.getDefault().register(INSTANCE);
            }
        }

        // Runs on every start() call, even when registration was already done.
        Threads.postBackground(GlobalEventLink::internalSync);
    }

    /**
     * Pushes the current session into IMSettings and IMManager. Any failure is logged and
     * swallowed, so a bad session cannot crash the background thread.
     */
    private static void internalSync() {
        try {
            // 设置 im sdk
            SessionManager.Session session = SessionManager.getInstance().getSession();
            IMSettings.setSession(session);
            IMManager.getInstance().setSession(SessionManager.Session.getSessionUserId(session), SessionManager.Session.getToken(session));

        } catch (Throwable throwable) {
            Timber.e(throwable);
        }
    }

    //
    // 转发 IMDynamicHeartLongPressedTimeUpdateChanged event 到相关监听器(弱引用) 添加方法
    //
    private static final WeakHashMap<OnIMDynamicHeartLongPressedTimeUpdateChangedWeakEventListener, Object> IM_DYNAMIC_HEART_LONG_PRESSED_TIME_UPDATE_CHANGED_WEAK_LISTENERS = new WeakHashMap<>();

    /**
     * The listener is a weak key, so the caller must hold a strong reference to it, or it may be
     * collected and silently stop receiving events. Adding an equal listener again keeps a single
     * entry.
     */
    public static void addOnIMDynamicHeartLongPressedTimeUpdateChangedWeakEventListener(final OnIMDynamicHeartLongPressedTimeUpdateChangedWeakEventListener listener) {
        synchronized (IM_DYNAMIC_HEART_LONG_PRESSED_TIME_UPDATE_CHANGED_WEAK_LISTENERS) {
            IM_DYNAMIC_HEART_LONG_PRESSED_TIME_UPDATE_CHANGED_WEAK_LISTENERS.put(listener, EMPTY_OBJECT);
        }
    }

    /**
     * EventBus calls this on the posting thread by default, so the fan-out is moved off that
     * thread straight away.
     */
    @Subscribe
    public void onIMDynamicHeartLongPressedTimeUpdateChanged(final IMDynamicHeartLongPressedTimeUpdateChanged event) {
        if (DEBUG) {
            Timber.v("onIMDynamicHeartLongPressedTimeUpdateChanged event:%s", event);
        }
        Threads.postBackground(() -> {
            Collection<OnIMDynamicHeartLongPressedTimeUpdateChangedWeakEventListener> iterable = null;
            synchronized (IM_DYNAMIC_HEART_LONG_PRESSED_TIME_UPDATE_CHANGED_WEAK_LISTENERS) {
                // Copies the keys under the lock so the loop cannot race with concurrent adds or
                // with entries dropped by collection; the copy holds strong references only until
                // the loop ends.
                iterable = Lists.newArrayList(IM_DYNAMIC_HEART_LONG_PRESSED_TIME_UPDATE_CHANGED_WEAK_LISTENERS.keySet());
            }
            for (OnIMDynamicHeartLongPressedTimeUpdateChangedWeakEventListener weakEventListener : iterable) {
                // Each listener gets its own runnable, so an exception in one does not stop
                // delivery to the others.
                new WeakEventInvokeSafeRunnable<OnIMDynamicHeartLongPressedTimeUpdateChangedWeakEventListener>(weakEventListener) {
                    @Override
                    void onRun(OnIMDynamicHeartLongPressedTimeUpdateChangedWeakEventListener listener) throws Throwable {
                        listener.onIMDynamicHeartLongPressedTimeUpdateChanged(event);
                    }
                }.start();
            }
        });
    }

    public interface OnIMDynamicHeartLongPressedTimeUpdateChangedWeakEventListener extends WeakEventListener {
        void onIMDynamicHeartLongPressedTimeUpdateChanged(IMDynamicHeartLongPressedTimeUpdateChanged event);
    }

    //
    // 转发 session changed event 到相关监听器(弱引用) 添加方法
    //

    private static final WeakHashMap<OnSessionChangedWeakEventListener, Object> SESSION_CHANGED_EVENT_WEAK_LISTENERS = new WeakHashMap<>();

    /**
     * Same weak-key rule as the other add methods: keep a strong reference to the listener for as
     * long as it should receive events.
     */
    public static void addOnSessionChangedWeakEventListener(final OnSessionChangedWeakEventListener listener) {
        synchronized (SESSION_CHANGED_EVENT_WEAK_LISTENERS) {
            SESSION_CHANGED_EVENT_WEAK_LISTENERS.put(listener, EMPTY_OBJECT);
        }
    }

    @Subscribe
    public void onSessionChangedEvent(final SessionChangedEvent event) {
        if (DEBUG) {
            Timber.v("onSessionChangedEvent event.newSession:%s", event.newSession);
        }

        // The IM session resync is posted as a separate task before the listener fan-out task, not
        // run inline.
        Threads.postBackground(GlobalEventLink::internalSync);

        Threads.postBackground(() -> {
            Collection<OnSessionChangedWeakEventListener> iterable = null;
            synchronized (SESSION_CHANGED_EVENT_WEAK_LISTENERS) {
                iterable = Lists.newArrayList(SESSION_CHANGED_EVENT_WEAK_LISTENERS.keySet());
            }
            for (OnSessionChangedWeakEventListener weakEventListener : iterable) {
                new WeakEventInvokeSafeRunnable<OnSessionChangedWeakEventListener>(weakEventListener) {
                    @Override
                    void onRun(OnSessionChangedWeakEventListener listener) throws Throwable {
                        listener.onSessionChangedEvent(event);
                    }
                }.start();
            }
        });
    }

    public interface OnSessionChangedWeakEventListener extends WeakEventListener {
        void onSessionChangedEvent(SessionChangedEvent newSessionEvent);
    }

    //
    // 转发 im 本地事件(IMLocalEventUserChanged) 到 im 模块相关监听器(弱引用) 添加方法
    //
    private static final WeakHashMap<OnIMLocalEventUserChangedWeakEventListener, Object> IM_LOCAL_EVENT_USER_CHANGED_WEAK_LISTENERS = new WeakHashMap<>();

    public static void addOnIMLocalEventUserChangedWeakEventListener(final OnIMLocalEventUserChangedWeakEventListener listener) {
        synchronized (IM_LOCAL_EVENT_USER_CHANGED_WEAK_LISTENERS) {
            IM_LOCAL_EVENT_USER_CHANGED_WEAK_LISTENERS.put(listener, EMPTY_OBJECT);
        }
    }

    /**
     * Receives LocalEventUserCacheChanged and forwards it unchanged to the user-changed listeners,
     * using the same snapshot and per-listener queue pattern.
     */
    @Subscribe
    public void onIMLocalEventUserChanged(final LocalEventUserCacheChanged event) {
        Threads.postBackground(() -> {
            Collection<OnIMLocalEventUserChangedWeakEventListener> iterable = null;
            synchronized (IM_LOCAL_EVENT_USER_CHANGED_WEAK_LISTENERS) {
                iterable = Lists.newArrayList(IM_LOCAL_EVENT_USER_CHANGED_WEAK_LISTENERS.keySet());
            }
            for (OnIMLocalEventUserChangedWeakEventListener weakEventListener : iterable) {
                new WeakEventInvokeSafeRunnable<OnIMLocalEventUserChangedWeakEventListener>(weakEventListener) {
                    @Override
                    void onRun(OnIMLocalEventUserChangedWeakEventListener listener) throws Throwable {
                        listener.onIMLocalEventUserChanged(event);
                    }
                }.start();
            }
        });
    }

    public interface OnIMLocalEventUserChangedWeakEventListener extends WeakEventListener {
        void onIMLocalEventUserChanged(LocalEventUserCacheChanged event);
    }

    //
    // 转发 im 本地事件(IMLocalEventConversationChanged) 到 im 模块相关监听器(弱引用) 添加方法
    //
    private static final WeakHashMap<OnIMLocalEventConversationChangedWeakEventListener, Object> IM_LOCAL_EVENT_CONVERSATION_CHANGED_WEAK_LISTENERS = new WeakHashMap<>();

    /**
     * Registration for conversation-change forwarding; the listener is held only weakly.
     */
    public static void addOnIMLocalEventConversationChangedWeakEventListener(final OnIMLocalEventConversationChangedWeakEventListener listener) {
        synchronized (IM_LOCAL_EVENT_CONVERSATION_CHANGED_WEAK_LISTENERS) {
            IM_LOCAL_EVENT_CONVERSATION_CHANGED_WEAK_LISTENERS.put(listener, EMPTY_OBJECT);
        }
    }

    @Subscribe
    public void onIMLocalEventConversationChanged(final IMLocalEventConversationChanged event) {
        // Same fan-out as above: snapshot under the map lock, then one queued runnable per
        // listener.
        Threads.postBackground(() -> {
            Collection<OnIMLocalEventConversationChangedWeakEventListener> iterable = null;
            synchronized (IM_LOCAL_EVENT_CONVERSATION_CHANGED_WEAK_LISTENERS) {
                iterable = Lists.newArrayList(IM_LOCAL_EVENT_CONVERSATION_CHANGED_WEAK_LISTENERS.keySet());
            }
            for (OnIMLocalEventConversationChangedWeakEventListener weakEventListener : iterable) {
                new WeakEventInvokeSafeRunnable<OnIMLocalEventConversationChangedWeakEventListener>(weakEventListener) {
                    @Override
                    void onRun(OnIMLocalEventConversationChangedWeakEventListener listener) throws Throwable {
                        listener.onIMLocalEventConversationChanged(event);
                    }
                }.start();
            }
        });
    }

    public interface OnIMLocalEventConversationChangedWeakEventListener extends WeakEventListener {
        void onIMLocalEventConversationChanged(IMLocalEventConversationChanged event);
    }

    //
    // 转发 im 本地事件(IMLocalEventMessageChanged) 到 im 模块相关监听器(弱引用) 添加方法
    //
    private static final WeakHashMap<OnIMLocalEventMessageChangedWeakEventListener, Object> IM_LOCAL_EVENT_MESSAGE_CHANGED_WEAK_LISTENERS = new WeakHashMap<>();

    /**
     * Registration for message-change forwarding; the listener is held only weakly.
     */
    public static void addOnIMLocalEventMessageChangedWeakEventListener(final OnIMLocalEventMessageChangedWeakEventListener listener) {
        synchronized (IM_LOCAL_EVENT_MESSAGE_CHANGED_WEAK_LISTENERS) {
            IM_LOCAL_EVENT_MESSAGE_CHANGED_WEAK_LISTENERS.put(listener, EMPTY_OBJECT);
        }
    }

    @Subscribe
    public void onIMLocalEventMessageChanged(final IMLocalEventMessageChanged event) {
        // Same fan-out as above: snapshot under the map lock, then one queued runnable per
        // listener.
        Threads.postBackground(() -> {
            Collection<OnIMLocalEventMessageChangedWeakEventListener> iterable = null;
            synchronized (IM_LOCAL_EVENT_MESSAGE_CHANGED_WEAK_LISTENERS) {
                iterable = Lists.newArrayList(IM_LOCAL_EVENT_MESSAGE_CHANGED_WEAK_LISTENERS.keySet());
            }
            for (OnIMLocalEventMessageChangedWeakEventListener weakEventListener : iterable) {
                new WeakEventInvokeSafeRunnable<OnIMLocalEventMessageChangedWeakEventListener>(weakEventListener) {
                    @Override
                    void onRun(OnIMLocalEventMessageChangedWeakEventListener listener) throws Throwable {
                        listener.onIMLocalEventMessageChanged(event);
                    }
                }.start();
            }
        });
    }

    public interface OnIMLocalEventMessageChangedWeakEventListener extends WeakEventListener {
        void onIMLocalEventMessageChanged(IMLocalEventMessageChanged event);
    }

    /**
     * Private, so INSTANCE is the only object that EventBus ever has registered.
     */
    private GlobalEventLink() {

    }

    /**
     * Marker type that bounds the runnable's type parameter, so only forwarding listeners can be
     * wrapped.
     */
    public interface WeakEventListener {

    }

    /**
     * A WeakHashMap needs a value, so every entry shares this one placeholder; only the keys
     * matter.
     */
    private static final Object EMPTY_OBJECT = new Object();

    /**
     * Shared by all five forwarders, so callbacks for different event types pass through the same
     * queue.
     */
    private static final TaskQueue WEAK_EVENT_LISTENER_INVOKE_QUEUE = new TaskQueue(10);

    // weak listener 相关回调发送到临时的 TaskQueue 执行
    static abstract class WeakEventInvokeSafeRunnable<T extends WeakEventListener> extends WeakAbortSignal implements Runnable {

        /**
         * Hands the listener to WeakAbortSignal, from which run() reads it back through
         * getObject(); a null listener is allowed and is simply skipped.
         */
        public WeakEventInvokeSafeRunnable(@Nullable T object) {
            super(object);
        }

        /**
         * Enqueues the runnable rather than running it inline, so listener code runs on the queue
         * and not on the fan-out thread.
         */
        public void start() {
            WEAK_EVENT_LISTENER_INVOKE_QUEUE.enqueue(this);
        }

        @Override
        public final void run() {
            try {
                // Reading the listener into a local first keeps it strongly reachable between the
                // null check and onRun.
                T object = (T) getObject();
                // If aborted, returns without calling the listener.
                if (isAbort()) {
                    return;
                }
                // Null means the listener was collected or never given, so there is nothing to
                // call.
                if (object == null) {
                    return;
                }
                onRun(object);
            } catch (Throwable throwable) {
                // Catches every Throwable, so one failing listener does not break the queue.
                Timber.e(throwable);
            }
        }

        /**
         * Always called with a non-null listener.
         */
        abstract void onRun(T object) throws Throwable;
    }
}
