/*
 * Drives the comments conversation screen. On construction it looks up the comments conversation
 * from IMManager, registers on the EventBus and loads the latest page; after that, the fragment
 * asks for newer or older pages, and conversation or session change events trigger a refresh. Each
 * load runs the IMManager query and turns ChatMessage rows into UnionTypeDataObject items on the
 * io scheduler, reverses the list, and hands it to one of the fragment's show methods on the main
 * thread. mFirstMessageId and mLastMessageId record the ids at the two ends of the shown list and
 * anchor the paging queries. close() must be called to stop callbacks, unregister and drop the
 * focused conversation.
 */
package com.evnotec.xiaomaiquan.moudle.chat.imcomments;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.idonans.lang.DisposableHolder;
import com.idonans.lang.WeakAbortSignal;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageItemProvider;
import com.evnotec.xiaomaiquan.im.IMManager;
import com.evnotec.xiaomaiquan.im.IMSettings;
import com.evnotec.xiaomaiquan.im.entity.ChatConversation;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.im.entity.ChatPage;
import com.evnotec.xiaomaiquan.im.eventbus.IMLocalEventConversationChanged;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.manager.eventbus.SessionChangedEvent;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Holds the fragment through WeakAbortSignal; once close() calls setAbort(), getView() returns
 * null, so late results are dropped.
 */
public class IMCommentsFragmentPresenter extends WeakAbortSignal implements Closeable {
    private static final boolean DEBUG = Debug.isDebug();

    @Nullable
    private ChatConversation mTargetConversation;
    /**
     * Session whose user id scopes the focus cache and the item conversion; it is replaced only
     * when the user id changes.
     */
    private SessionManager.Session mSession;

    /**
     * There is one holder per request kind, so a new load can clear the kinds it conflicts with
     * while a page load in the other direction keeps running.
     */
    private final DisposableHolder mInitRequestHolder = new DisposableHolder();
    private final DisposableHolder mPrePageRequestHolder = new DisposableHolder();
    private final DisposableHolder mNextPageRequestHolder = new DisposableHolder();

    /**
     * Number of messages asked for in each query, for the initial load and for both page
     * directions.
     */
    private final int mPageSize = 20;

    /**
     * Id of the first item in the shown list, used as the anchor for getNewerMessages; it is -1
     * when nothing is loaded, and paging will not run while it is not positive.
     */
    private long mFirstMessageId = -1L;
    /**
     * Id of the last item in the shown list, used as the anchor for getOlderMessages; it follows
     * the same -1 rule.
     */
    private long mLastMessageId = -1L;

    @UiThread
    public IMCommentsFragmentPresenter(@NonNull IMCommentsFragment view) {
        // The super call must come first because requestReloadInitMessages below calls getView(),
        // which reads what the superclass stores.
        super(view);

        mSession = SessionManager.getInstance().getSession();

        mTargetConversation = IMManager.getInstance().getCommentsConversation();
        if (DEBUG) {
            Timber.v(":mSession:%s, mTargetConversation:%s", mSession, mTargetConversation);
        }

        // A null conversation is only logged; every request method then returns early, so the
        // screen stays empty instead of failing here.
        if (mTargetConversation == null) {
            Timber.e(new IllegalArgumentException("mTargetConversation is null"));
        }

        // This registration is paired with unregister in close(). The first load starts right
        // away, so the constructor must run on the UI thread.
        EventBus.getDefault().register(this);
        requestReloadInitMessages();
    }


    /**
     * Clears every request holder except exclude, and null clears all three. For example,
     * requestPrePageMessages passes mNextPageRequestHolder, so the init request and any earlier
     * pre-page request are cleared while an older-page load continues.
     */
    private void clearRequestHolderExcept(@SuppressWarnings("SameParameterValue") DisposableHolder exclude) {
        if (mInitRequestHolder != exclude) {
            mInitRequestHolder.clear();
        }

        if (mPrePageRequestHolder != exclude) {
            mPrePageRequestHolder.clear();
        }

        if (mNextPageRequestHolder != exclude) {
            mNextPageRequestHolder.clear();
        }
    }

    @Nullable
    public IMCommentsFragment getView() {
        // After close() has set abort, every callback that reaches this gets null and stops.
        if (isAbort()) {
            return null;
        }
        return (IMCommentsFragment) getObject();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onSessionChangedEvent(SessionChangedEvent event) {
        // Only a change of user id matters; other session updates are ignored.
        if (!SessionManager.Session.isSessionUserIdChanged(mSession, event.newSession)) {
            if (DEBUG) {
                Timber.v("onSessionChangedEvent ignore session user id not changed. mSession:%s, event.newSession:%s", mSession, event.newSession);
            }
            return;
        }
        // The focus id is cleared in the old user's cache before mSession is replaced; swapping
        // these two lines would clear the new user's cache instead.
        IMSettings.getInstance().getCache(SessionManager.Session.getSessionUserId(mSession)).setFocusConversationId(-1);
        this.mSession = event.newSession;
        if (DEBUG) {
            Timber.v("onSessionChangedEvent sessionUserId:%s", event.newSession == null ? "null" : event.newSession.sessionUserId);
        }
        // The reload sets the focus and clears the unread count under the new user id.
        requestReloadInitMessages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onConversationChangedEvent(IMLocalEventConversationChanged event) {
        // Events are dropped if they belong to another user or another conversation, or if there
        // is no target conversation.
        if (SessionManager.Session.isSessionUserIdChanged(mSession, event.sessionUserId)) {
            if (DEBUG) {
                Timber.v("onConversationChangedEvent ignore session user id changed. mSession:%s, event.sessionUserId:%s", mSession, event.sessionUserId);
            }
            return;
        }

        if (mTargetConversation == null) {
            if (DEBUG) {
                Timber.v("onConversationChangedEvent ignore mTargetConversation is null");
            }
            return;
        }

        if (mTargetConversation.id != event.conversationId) {
            if (DEBUG) {
                Timber.v("onConversationChangedEvent ignore, conversationId not equal (%s, %s)", mTargetConversation.id, event.conversationId);
            }
            return;
        }

        Timber.v("onConversationChangedEvent sessionUserId:%s, conversationId:%s", event.sessionUserId, event.conversationId);
        // When messages are already loaded, only the newer side is fetched, anchored on
        // mFirstMessageId. When the list is empty (ids at -1), a full reload is needed, because
        // paging refuses a non-positive anchor.
        if (mLastMessageId > 0) {
            requestPrePageMessages();
        } else {
            requestReloadInitMessages();
        }
    }

    @UiThread
    public void requestReloadInitMessages() {
        // 加载初始化消息，一旦开始发起请求，则清理所有请求队列
        Timber.v("requestReloadInitMessages");
        // Passing null excludes nothing, so any init or page request still in flight is cleared
        // and cannot later overwrite the fresh list.
        clearRequestHolderExcept(null);

        IMCommentsFragment view = getView();
        if (view == null) {
            Timber.v("requestReloadInitMessages view is null");
            return;
        }

        if (mTargetConversation == null) {
            Timber.e("requestReloadInitMessages mTargetConversation is null");
            return;
        }

        final long conversationId = mTargetConversation.id;
        if (DEBUG) {
            Timber.v("requestReloadInitMessages for conversationId:%s, pageSize:%s", conversationId, mPageSize);
        }

        // The user id comes from mSession as it is now, so the focus is stored under the current
        // user's cache.
        long sessionUserId = SessionManager.Session.getSessionUserId(mSession);

        // 标记当前正在查看的会话，并清除其未读数
        IMSettings.getInstance().getCache(sessionUserId).setFocusConversationId(conversationId);
        IMManager.getInstance().clearUnreadCount(conversationId);

        // The query and the conversion run on the io scheduler; the result arrives on the main
        // thread, where the ids and the view are touched.
        mInitRequestHolder.set(Single.fromCallable(() ->
                IMManager.getInstance().getLatestMessages(conversationId, mPageSize)
        ).map((Function<ChatPage, List<UnionTypeDataObject>>) chatMessagePage -> {
            List<ChatMessage> chatMessages = chatMessagePage.data;
            // A null page body counts as empty, which causes both ids to be reset to -1 below.
            if (chatMessages == null) {
                chatMessages = new ArrayList<>();
            }
            List<UnionTypeDataObject> unionTypeDataObjects = new ArrayList<>(chatMessages.size());
            for (ChatMessage chatMessage : chatMessages) {
                // mSession is read here on the io thread when the mapping runs, not when the
                // request was built.
                UnionTypeDataObject object = IMMessageItemProvider.CreateHelper.createDefault(new DataObject<>(chatMessage), SessionManager.Session.getSessionUserId(mSession));
                // Messages the provider cannot turn into an item are skipped, so the list can be
                // shorter than the page.
                if (object == null) {
                    if (DEBUG) {
                        Timber.e("requestReloadInitMessages ignore null UnionTypeDataObject return by IMMessageItemProvider.CreateHelper.createDefault");
                    }
                } else {
                    unionTypeDataObjects.add(object);
                }
            }

            return unionTypeDataObjects;
        }).map(unionTypeDataObjects -> {
            // 需要反转
            Collections.reverse(unionTypeDataObjects);
            return unionTypeDataObjects;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(unionTypeDataObjects -> {
                    // The view is checked again because close() may have run while the query was
                    // in flight.
                    final IMCommentsFragment theView = getView();
                    if (theView == null) {
                        Timber.v("requestReloadInitMessages view is null");
                        return;
                    }

                    // Example: a reversed list of three items takes mFirstMessageId from index 0
                    // and mLastMessageId from index 2. An empty result resets both, so paging
                    // stays off until a reload finds messages.
                    if (unionTypeDataObjects.isEmpty()) {
                        mFirstMessageId = -1L;
                        mLastMessageId = -1L;
                    } else {
                        mFirstMessageId = ((ChatMessage) unionTypeDataObjects.get(0).dataObject.object).id;
                        mLastMessageId = ((ChatMessage) unionTypeDataObjects.get(unionTypeDataObjects.size() - 1).dataObject.object).id;
                    }
                    theView.showInitMessages(unionTypeDataObjects);
                }, throwable -> {
                    // The error is logged even if the view is gone and the fragment is not told.
                    Timber.e(throwable);

                    final IMCommentsFragment theView = getView();
                    if (theView == null) {
                        Timber.v("requestReloadInitMessages view is null");
                        return;
                    }
                    theView.showInitMessagesError(throwable);
                }));
    }

    @UiThread
    public void requestPrePageMessages() {
        Timber.v("requestPrePageMessages");
        // This clears the init request and any earlier pre-page request, but leaves an older-page
        // load running.
        clearRequestHolderExcept(mNextPageRequestHolder);

        final IMCommentsFragment view = getView();
        if (view == null) {
            Timber.v("requestPrePageMessages view is null");
            return;
        }

        if (mTargetConversation == null) {
            Timber.e("requestPrePageMessages mTargetConversation is null");
            return;
        }

        final long conversationId = mTargetConversation.id;
        if (DEBUG) {
            Timber.v("requestPrePageMessages for conversationId:%s, pageSize:%s", conversationId, mPageSize);
        }

        // Without a loaded first id there is no anchor; onConversationChangedEvent falls back to a
        // full reload in that case.
        if (mFirstMessageId <= 0) {
            Timber.e("requestPrePageMessages invalid mFirstMessageId:%s", mFirstMessageId);
            return;
        }
        // mFirstMessageId is read when the callable runs on the io thread.
        mPrePageRequestHolder.set(Single.fromCallable(() ->
                IMManager.getInstance().getNewerMessages(conversationId, mFirstMessageId, mPageSize)
        ).map((Function<ChatPage, List<UnionTypeDataObject>>) chatMessagePage -> {
            List<ChatMessage> chatMessages = chatMessagePage.data;
            if (chatMessages == null) {
                chatMessages = new ArrayList<>();
            }
            List<UnionTypeDataObject> unionTypeDataObjects = new ArrayList<>(chatMessages.size());
            for (ChatMessage chatMessage : chatMessages) {
                UnionTypeDataObject object = IMMessageItemProvider.CreateHelper.createDefault(new DataObject<>(chatMessage), SessionManager.Session.getSessionUserId(mSession));
                if (object == null) {
                    if (DEBUG) {
                        Timber.e("requestPrePageMessages ignore null UnionTypeDataObject return by IMMessageItemProvider.CreateHelper.createDefault");
                    }
                } else {
                    unionTypeDataObjects.add(object);
                }
            }

            return unionTypeDataObjects;
        }).map(new Function<List<UnionTypeDataObject>, List<UnionTypeDataObject>>() {
            @Override
            public List<UnionTypeDataObject> apply(List<UnionTypeDataObject> unionTypeDataObjects) throws Exception {
                // 需要反转
                Collections.reverse(unionTypeDataObjects);
                return unionTypeDataObjects;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(unionTypeDataObjects -> {
                    final IMCommentsFragment theView = getView();
                    if (theView == null) {
                        Timber.v("view is null");
                        return;
                    }

                    // Only the newer end moves. An empty result leaves mFirstMessageId unchanged,
                    // so the next request uses the same anchor again.
                    if (!unionTypeDataObjects.isEmpty()) {
                        mFirstMessageId = ((ChatMessage) unionTypeDataObjects.get(0).dataObject.object).id;
                    }
                    theView.showPrePageMessages(unionTypeDataObjects);
                }, throwable -> {
                    Timber.e(throwable);

                    final IMCommentsFragment theView = getView();
                    if (theView == null) {
                        Timber.v("requestPrePageMessages view is null");
                        return;
                    }
                    theView.showPrePageMessagesError(throwable);
                }));
    }

    @UiThread
    public void requestNextPageMessages() {
        Timber.v("requestNextPageMessages");
        // This mirrors requestPrePageMessages: it clears the init request and any earlier
        // older-page request, while a newer-page load continues.
        clearRequestHolderExcept(mPrePageRequestHolder);

        final IMCommentsFragment view = getView();
        if (view == null) {
            Timber.v("requestNextPageMessages view is null");
            return;
        }

        if (mTargetConversation == null) {
            Timber.e("requestNextPageMessages mTargetConversation is null");
            return;
        }

        final long conversationId = mTargetConversation.id;
        if (DEBUG) {
            Timber.v("requestNextPageMessages for conversationId:%s, pageSize:%s", conversationId, mPageSize);
        }

        // Without a loaded last id there is nothing to page back from, so the call is only logged.
        if (mLastMessageId <= 0) {
            Timber.e("requestNextPageMessages invalid mLastMessageId:%s", mLastMessageId);
            return;
        }
        mNextPageRequestHolder.set(Single.fromCallable(() ->
                IMManager.getInstance().getOlderMessages(conversationId, mLastMessageId, mPageSize)
        ).map((Function<ChatPage, List<UnionTypeDataObject>>) chatMessagePage -> {
            List<ChatMessage> chatMessages = chatMessagePage.data;
            if (chatMessages == null) {
                chatMessages = new ArrayList<>();
            }
            List<UnionTypeDataObject> unionTypeDataObjects = new ArrayList<>(chatMessages.size());
            for (ChatMessage chatMessage : chatMessages) {
                UnionTypeDataObject object = IMMessageItemProvider.CreateHelper.createDefault(new DataObject<>(chatMessage), SessionManager.Session.getSessionUserId(mSession));
                if (object == null) {
                    if (DEBUG) {
                        Timber.e("requestNextPageMessages ignore null UnionTypeDataObject return by IMMessageItemProvider.CreateHelper.createDefault");
                    }
                } else {
                    unionTypeDataObjects.add(object);
                }
            }

            return unionTypeDataObjects;
        }).map(new Function<List<UnionTypeDataObject>, List<UnionTypeDataObject>>() {
            @Override
            public List<UnionTypeDataObject> apply(List<UnionTypeDataObject> unionTypeDataObjects) throws Exception {
                // 需要反转
                Collections.reverse(unionTypeDataObjects);
                return unionTypeDataObjects;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(unionTypeDataObjects -> {
                    final IMCommentsFragment theView = getView();
                    if (theView == null) {
                        Timber.v("view is null");
                        return;
                    }

                    // Only the older end moves; an empty result leaves mLastMessageId as it was.
                    if (!unionTypeDataObjects.isEmpty()) {
                        mLastMessageId = ((ChatMessage) unionTypeDataObjects.get(unionTypeDataObjects.size() - 1).dataObject.object).id;
                    }
                    theView.showNextPageMessages(unionTypeDataObjects);
                }, throwable -> {
                    Timber.e(throwable);

                    final IMCommentsFragment theView = getView();
                    if (theView == null) {
                        Timber.v("requestNextPageMessages view is null");
                        return;
                    }
                    theView.showNextPageMessagesError(throwable);
                }));
    }

    @Override
    public void close() {
        // Abort is set first so that any result already queued on the main thread finds getView()
        // null and is discarded.
        setAbort();

        EventBus.getDefault().unregister(this);

        // Clears all three holders so no query delivers results after close.
        clearRequestHolderExcept(null);

        long sessionUserId = SessionManager.Session.getSessionUserId(mSession);
        // Removes the focus that requestReloadInitMessages recorded for the current user.
        IMSettings.getInstance().getCache(sessionUserId).setFocusConversationId(-1);
    }
}
