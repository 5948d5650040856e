/*
 * Loads the current user's chat conversations on a background thread and hands them to the chat
 * fragment's view, reloading when the session user changes or a conversation changes. The
 * constructor registers this object on the default EventBus and starts a full reload that first
 * clears the view. The two subscriber methods filter events by session user id, then put a new
 * request into the same DisposableHolder, replacing the one it held. Each conversation is wrapped
 * in a DeepDiff item so the list can tell "same row" apart from "same content". close() aborts,
 * unregisters and clears the held request.
 */
package com.evnotec.xiaomaiquan.moudle.chat;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.google.common.collect.Lists;
import com.idonans.dynamic.DynamicPresenter;
import com.idonans.lang.DisposableHolder;
import com.idonans.lang.thread.Threads;
import com.idonans.uniontype.DeepDiff;
import com.idonans.uniontype.UnionTypeItemObject;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.im.IMManager;
import com.evnotec.xiaomaiquan.im.entity.ChatConversation;
import com.evnotec.xiaomaiquan.im.eventbus.IMLocalEventConversationChanged;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.manager.eventbus.SessionChangedEvent;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class ChatFragmentPresenter extends DynamicPresenter<ChatFragment.ChatFragmentView> implements Closeable {

    private final DisposableHolder mRequestConversationHolder = new DisposableHolder();
    /**
     * Window in milliseconds: a reload that starts within 3000 ms of the last reload that did not
     * sleep waits 100 ms before querying.
     */
    private final long MAX_TIME_DURATION_RELOAD_ALL_CONVERSATION_SKIP = 3000L;
    @Nullable
    private SessionManager.Session mSession;

    /**
     * Time of the last reload that ran without sleeping; it starts at 0, so the first reload never
     * sleeps because now minus 0 exceeds 3000.
     */
    private long mLastReloadAllConversationTimeOfSleep0;

    /**
     * False until the first request starts, so the very first load shows no merge loading; it
     * becomes true at each request start and false only when a result is delivered, so merge
     * loading appears only when a request starts while an earlier one has not yet delivered.
     */
    private boolean mShowReloadAllConversationsMergeLoading;

    @UiThread
    public ChatFragmentPresenter(@Nullable ChatFragment.ChatFragmentView view) {
        super(view);
        mSession = SessionManager.getInstance().getSession();
        Timber.v(":mSession:%s", mSession);
        EventBus.getDefault().register(this);

        // Initial load with view reset; the holder gets null if the view is already gone.
        mRequestConversationHolder.set(requestReloadAllConversations(true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onSessionChangedEvent(SessionChangedEvent event) {
        // Only a change of user id triggers a reload; a new session for the same user is ignored.
        if (!SessionManager.Session.isSessionUserIdChanged(mSession, event.newSession)) {
            Timber.v("onSessionChangedEvent ignore session user id not changed. mSession:%s, event.newSession:%s", mSession, event.newSession);
            return;
        }

        mSession = event.newSession;
        Timber.v("onSessionChangedEvent sessionUserId:%s", event.newSession == null ? "null" : event.newSession.sessionUserId);

        // Reset the view so the previous user's rows disappear before the new list arrives.
        mRequestConversationHolder.set(requestReloadAllConversations(true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onConversationChangedEvent(IMLocalEventConversationChanged event) {
        // Events belonging to a user other than the current session are dropped.
        if (SessionManager.Session.isSessionUserIdChanged(mSession, event.sessionUserId)) {
            Timber.v("onConversationChangedEvent ignore session user id changed. mSession:%s, event.sessionUserId:%s", mSession, event.sessionUserId);
            return;
        }

        Timber.v("onConversationChangedEvent:%s", event);
        // A content-only change to the conversation already shown first needs no reload; a first
        // id of 0 or less never matches and falls through to the reload.
        if (event.onlyUpdateContent) {
            ChatFragment.ChatFragmentView view = getView();
            if (view != null) {
                long firstConversationId = view.getFirstConversationId();
                if (firstConversationId > 0) {
                    if (firstConversationId == event.conversationId) {
                        // 第一个会话已经在 recycler view 中了，没必要重新加载所有会话
                        return;
                    }
                }
            }
        }

        // Keeps current rows on screen while reloading and lets the diff update them.
        mRequestConversationHolder.set(requestReloadAllConversations(false));
    }


    @UiThread
    private Disposable requestReloadAllConversations(boolean resetView) {
        Timber.v("requestReloadAllConversations resetView:%s", resetView);
        final ChatFragment.ChatFragmentView view = getView();
        if (view == null) {
            Timber.v("view is null");
            return null;
        }

        if (resetView) {
            view.onInitDataLoad(Lists.<UnionTypeItemObject>newArrayList());
        }

        if (mShowReloadAllConversationsMergeLoading) {
            view.showMergeLoading();
        }
        mShowReloadAllConversationsMergeLoading = true;

        return Single.fromCallable(() -> {
            // Example: last unthrottled reload at 10000, now 12000, so 2000 ≤ 3000 and it sleeps
            // 100 ms without updating the stamp; at 13500 the gap is 3500, so there is no sleep
            // and the stamp becomes 13500.
            long timeDuration = System.currentTimeMillis() - mLastReloadAllConversationTimeOfSleep0;
            long sleepTime = 0L;
            if (timeDuration <= MAX_TIME_DURATION_RELOAD_ALL_CONVERSATION_SKIP) {
                sleepTime = 100L;
            } else {
                mLastReloadAllConversationTimeOfSleep0 = System.currentTimeMillis();
            }
            Timber.v("requestReloadAllConversations sleepTime:%s, timeDuration:%s", sleepTime, timeDuration);
            Threads.sleepQuietly(sleepTime);
            return true;
        })
                .map(ignore -> IMManager.getInstance().getAllChatConversation())
                .map(chatConversationList -> {
                    List<UnionTypeItemObject> list = new ArrayList<>(chatConversationList.size());
                    for (ChatConversation chatConversation : chatConversationList) {
                        DataObject<ChatConversation> conversationDataObject = new DeepDiffDataObject<>(chatConversation);
                        // Every row uses union type 1 with the diff wrapper as its data.
                        list.add(new UnionTypeItemObject(1, conversationDataObject));
                    }
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // The view is fetched again because it may have detached while the io work
                    // ran.
                    ChatFragment.ChatFragmentView view12 = getView();
                    if (view12 == null) {
                        Timber.v("view is null");
                        return;
                    }

                    // Clearing the flag here means the next request after a delivered result shows
                    // no merge loading.
                    mShowReloadAllConversationsMergeLoading = false;
                    view12.hideMergeLoading();
                    view12.onInitDataLoad(list);
                    if (list.isEmpty()) {
                        view12.onInitDataEmpty();
                    } else {
                        view12.hideInitLoading();
                    }

                    // Called on every delivery, empty or not.
                    view12.updateSystemConversations();
                }, Timber::e);
    }

    @Override
    public void close() {
        // Unregistering stops further events from starting reloads; clearing the holder releases
        // the last request.
        setAbort();
        EventBus.getDefault().unregister(this);
        mRequestConversationHolder.clear();
    }

    /**
     * Diff rules: two items are the same row when systemType, id and targetUserId match, and have
     * the same content when top also matches; any other wrapper or payload type compares as
     * different.
     */
    private class DeepDiffDataObject<T> extends DataObject<T> implements DeepDiff {

        public DeepDiffDataObject(T object) {
            super(object);
        }

        @Override
        public boolean isSameItem(@Nullable Object other) {
            if (other instanceof DeepDiffDataObject) {
                DeepDiffDataObject otherConversation = (DeepDiffDataObject) other;
                if (this.object instanceof ChatConversation && otherConversation.object instanceof ChatConversation) {
                    ChatConversation oldConversation = (ChatConversation) this.object;
                    ChatConversation newConversation = (ChatConversation) otherConversation.object;
                    return oldConversation.systemType == newConversation.systemType
                            && oldConversation.id == newConversation.id
                            && oldConversation.targetUserId == newConversation.targetUserId;
                }
                return false;
            }
            return false;
        }

        @Override
        public boolean isSameContent(@Nullable Object other) {
            if (other instanceof DeepDiffDataObject) {
                DeepDiffDataObject otherConversation = (DeepDiffDataObject) other;
                if (this.object instanceof ChatConversation && otherConversation.object instanceof ChatConversation) {
                    ChatConversation oldConversation = (ChatConversation) this.object;
                    ChatConversation newConversation = (ChatConversation) otherConversation.object;
                    return oldConversation.systemType == newConversation.systemType
                            && oldConversation.id == newConversation.id
                            && oldConversation.targetUserId == newConversation.targetUserId
                            && oldConversation.top == newConversation.top;
                }
                return false;
            }
            return false;
        }
    }
}
