/*
 * Loads the single notice conversation's messages in pages on an IO thread, turns each message
 * into a list item, and hands the results to the fragment on the main thread. The constructor
 * registers for EventBus events and starts the first load, and close() must be called to
 * unregister, cancel pending loads and clear the focused conversation. Three request holders let a
 * full reload cancel everything, while the newer-page and older-page loads can run side by side.
 * Two message ids, updated after each finished load, mark where the next newer or older page
 * starts.
 */
package com.evnotec.xiaomaiquan.moudle.chat.imnotice;

import android.annotation.SuppressLint;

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
 * The view is reached only through getView(), which turns null once the abort signal is set, so
 * every callback re-checks it before touching the fragment.
 */
public class IMNoticeFragmentPresenter extends WeakAbortSignal implements Closeable {

    /**
     * Read once when the class loads; it gates only the verbose logging.
     */
    private static final boolean DEBUG = Debug.isDebug();

    /**
     * The three holders are cleared selectively by clearRequestHolderExcept: a reload or clear
     * drops all of them, while a newer-page load keeps the older-page one and the reverse.
     */
    private final DisposableHolder mInitRequestHolder = new DisposableHolder();
    private final DisposableHolder mPrePageRequestHolder = new DisposableHolder();
    private final DisposableHolder mNextPageRequestHolder = new DisposableHolder();

    /**
     * Its user id scopes the focus-conversation cache and item creation; it is replaced only when
     * an event reports a different user id.
     */
    private SessionManager.Session mSession;

    /**
     * Number of messages asked for in each page load.
     */
    private final int mPageSize = 20;
    /**
     * Anchor for getNewerMessages: the id of the first item of the shown list, taken after the
     * reversal. -1 means nothing is loaded, and requestPrePageMessages refuses any value <= 0.
     */
    private long mFirstMessageId = -1;
    /**
     * Anchor for getOlderMessages: the id of the last item of the shown list. -1 means empty, and
     * onConversationChangedEvent uses a positive value to choose a newer-page load over a full
     * reload.
     */
    private long mLastMessageId = -1;

    /**
     * Fetched once in the constructor and never reassigned; when null, every request method logs
     * and returns without loading.
     */
    @Nullable
    private ChatConversation mTargetConversation;

    /**
     * Reads the current session and the notice conversation, then registers for events and starts
     * the first load. A null conversation is only logged, so the presenter is still built and
     * registered.
     */
    @UiThread
    public IMNoticeFragmentPresenter(@NonNull IMNoticeFragment view) {
        super(view);

        this.mSession = SessionManager.getInstance().getSession();
        this.mTargetConversation = IMManager.getInstance().getNoticeConversation();
        if (DEBUG) {
            Timber.v(":mSession:%s, mTargetConversation:%s", this.mSession, this.mTargetConversation);
        }

        if (mTargetConversation == null) {
            Timber.e(new IllegalArgumentException("mTargetConversation is null"));
        }

        EventBus.getDefault().register(this);
        requestReloadInitMessages();
    }

    /**
     * Cancels all pending loads, resets both anchors and shows an empty list at once, then deletes
     * the stored messages on an IO thread. A deletion error is only logged and the view is not
     * told.
     */
    @SuppressLint("CheckResult")
    void requestClearConversation() {
        clearRequestHolderExcept(null);

        ChatConversation targetConversation = mTargetConversation;
        if (targetConversation == null) {
            Timber.e("ignore requestClearConversation targetConversation is null");
            return;
        }

        clearRequestHolderExcept(null);
        IMNoticeFragment view = getView();
        if (view == null) {
            Timber.e("view is null");
            return;
        }

        // With both anchors at -1, a later conversation-changed event takes the full-reload path
        // instead of asking for newer messages.
        mFirstMessageId = -1;
        mLastMessageId = -1;
        view.showInitMessages(null);

        // Not kept in a request holder, so a later reload or close() does not stop the deletion.
        Single.fromCallable(() -> {
            IMManager.getInstance().deleteAllChatMessage(targetConversation);
            return targetConversation;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(conversation -> {
                }, Timber::e);
    }

    /**
     * Clears each holder that is not the same object as keep; passing null clears all three.
     * Identity, not equals, is compared.
     */
    private void clearRequestHolderExcept(DisposableHolder keep) {
        if (mInitRequestHolder != keep)
            mInitRequestHolder.clear();
        if (mPrePageRequestHolder != keep)
            mPrePageRequestHolder.clear();
        if (mNextPageRequestHolder != keep)
            mNextPageRequestHolder.clear();
    }

    /**
     * Returns null once setAbort has run, as close() does; otherwise it returns the held object
     * cast to the fragment type.
     */
    @Nullable
    public IMNoticeFragment getView() {
        if (isAbort())
            return null;
        return (IMNoticeFragment) getObject();
    }

    /**
     * Delivered on the main thread in posting order. Only a change of user id matters: the list is
     * then reloaded for the new user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onSessionChangedEvent(SessionChangedEvent event) {
        if (!SessionManager.Session.isSessionUserIdChanged(mSession, event.newSession)) {
            if (DEBUG) {
                Timber.v("onSessionChangedEvent ignore session user id not changed. mSession:%s, event.newSession:%s",
                        mSession, event.newSession);
            }
            return;
        }
        // Runs before mSession is reassigned, so the -1 lands in the old user's cache and not the
        // new one.
        IMSettings.getInstance().getCache(SessionManager.Session.getSessionUserId(mSession)).setFocusConversationId(-1);
        this.mSession = event.newSession;

        if (DEBUG) {
            Timber.v("onSessionChangedEvent sessionUserId:%s",
                    event.newSession == null ? "null" : event.newSession.sessionUserId
            );
        }
        requestReloadInitMessages();
    }

    /**
     * Reacts to a change in the notice conversation of the current user; events for another user
     * or another conversation id are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onConversationChangedEvent(IMLocalEventConversationChanged event) {
        if (SessionManager.Session.isSessionUserIdChanged(mSession, event.sessionUserId)) {
            if (DEBUG) {
                Timber.v("onConversationChangedEvent ignore session user id changed. mSession:%s, event.sessionUserId:%s",
                        mSession, event.sessionUserId);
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
                Timber.v("onConversationChangedEvent ignore, conversationId not equal (%s, %s)",
                        mTargetConversation.id, event.conversationId);
            }
            return;
        }

        Timber.v("onConversationChangedEvent sessionUserId:%s, conversationId:%s", event.sessionUserId, event.conversationId);

        // A positive last id means a list is loaded, so only newer messages are fetched. Otherwise
        // the whole first page is reloaded, for example after a clear has set both ids to -1.
        if (mLastMessageId > 0) {
            requestPrePageMessages();
        } else {
            requestReloadInitMessages();
        }
    }

    /**
     * Cancels every pending load, marks the conversation as focused and clears its unread count on
     * the calling thread, then loads the latest page of up to mPageSize messages on an IO thread.
     * The result replaces the whole list and resets both anchors from its first and last items.
     */
    @SuppressLint("CheckResult")
    @UiThread
    public void requestReloadInitMessages() {
        Timber.v("requestReloadInitMessages");

        {
            // Done first so that earlier loads are dropped even when this call then returns early.
            clearRequestHolderExcept(null);
        }
        if (getView() == null) {
            Timber.v("requestReloadInitMessages view is null");
            return;
        }

        ChatConversation targetConversation = mTargetConversation;
        if (targetConversation == null) {
            Timber.e("requestReloadInitMessages mTargetConversation is null");
            return;
        }

        long targetConversationId = targetConversation.id;
        if (DEBUG) {
            Timber.v("requestReloadInitMessages for conversationId:%s, pageSize:%s", targetConversationId, mPageSize);
        }

        {
            // Done before the load starts, so the unread count is cleared even if the load later
            // fails.
            IMSettings.getInstance().getCache(SessionManager.Session.getSessionUserId(mSession)).setFocusConversationId(targetConversationId);
            IMManager.getInstance().clearUnreadCount(targetConversationId);
        }

        // The callable uses the captured conversation id, but mSession is read again inside the
        // map step on the IO thread, so a session switch during the load changes how items are
        // built.
        mInitRequestHolder.set(Single.fromCallable(() -> IMManager.getInstance().getLatestMessages(targetConversationId, mPageSize))
                .map(new Function<ChatPage<ChatMessage>, List<UnionTypeDataObject>>() {
                    @Override
                    public List<UnionTypeDataObject> apply(ChatPage<ChatMessage> messagePage) throws Exception {
                        // A null page body is treated as empty, which ends in an empty list and
                        // anchors of -1.
                        List<ChatMessage> chatMessages = messagePage.data;
                        if (chatMessages == null) {
                            chatMessages = new ArrayList<>();
                        }

                        List<UnionTypeDataObject> unionTypeDataObjects = new ArrayList<>(chatMessages.size());

                        for (ChatMessage chatMessage : chatMessages) {
                            UnionTypeDataObject unionTypeDataObject = IMMessageItemProvider.CreateHelper.createDefault(
                                    new DataObject<>(chatMessage), SessionManager.Session.getSessionUserId(mSession)
                            );
                            // Messages the provider cannot turn into an item are skipped. For
                            // example, 20 messages with 2 unsupported give 18 items, and the
                            // anchors come only from the kept items.
                            if (unionTypeDataObject == null) {
                                if (DEBUG) {
                                    Timber.e("requestReloadInitMessages ignore null UnionTypeDataObject return by IMMessageItemProvider.CreateHelper.createDefault");
                                }
                                continue;
                            }

                            unionTypeDataObjects.add(unionTypeDataObject);
                        }

                        return unionTypeDataObjects;
                    }
                })
                .map(new Function<List<UnionTypeDataObject>, List<UnionTypeDataObject>>() {
                    @Override
                    public List<UnionTypeDataObject> apply(List<UnionTypeDataObject> unionTypeDataObjects) throws Exception {
                        // Reverses in place; after this, index 0 is the anchor for newer messages
                        // and the last index the anchor for older ones.
                        Collections.reverse(unionTypeDataObjects);
                        return unionTypeDataObjects;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unionTypeDataObjects -> {
                            // Re-checked because the presenter may have been closed while the load
                            // ran.
                            IMNoticeFragment view = getView();
                            if (view == null) {
                                Timber.v("requestReloadInitMessages view is null");
                                return;
                            }

                            if (unionTypeDataObjects.isEmpty()) {
                                mFirstMessageId = -1;
                                mLastMessageId = -1;
                            } else {
                                // Relies on each item's data object wrapping the ChatMessage that
                                // was passed to createDefault.
                                mFirstMessageId = ((ChatMessage) unionTypeDataObjects.get(0).dataObject.object).id;
                                mLastMessageId = ((ChatMessage) unionTypeDataObjects.get(unionTypeDataObjects.size() - 1).dataObject.object).id;
                            }

                            // Called even with an empty list, so an empty conversation clears what
                            // the view shows.
                            view.showInitMessages(unionTypeDataObjects);
                        },
                        throwable -> {
                            // The anchors are left unchanged on failure, and the error reaches the
                            // view only while it is still attached.
                            Timber.e(throwable);

                            IMNoticeFragment view = getView();
                            if (view == null) {
                                Timber.v("requestReloadInitMessages view is null");
                                return;
                            }

                            view.showInitMessagesError(throwable);
                        }));
    }

    /**
     * Loads up to mPageSize messages newer than mFirstMessageId. It cancels a pending reload and
     * any earlier newer-page load but leaves an older-page load running, since the two move
     * separate anchors.
     */
    @SuppressLint("CheckResult")
    @UiThread
    public void requestPrePageMessages() {
        Timber.v("requestPrePageMessages");

        {
            clearRequestHolderExcept(mNextPageRequestHolder);
        }
        if (getView() == null) {
            Timber.v("requestPrePageMessages view is null");
            return;
        }

        ChatConversation targetConversation = mTargetConversation;
        if (targetConversation == null) {
            Timber.e("requestPrePageMessages mTargetConversation is null");
            return;
        }

        long targetConversationId = targetConversation.id;
        if (DEBUG) {
            Timber.v("requestPrePageMessages for conversationId:%s, pageSize:%s", targetConversationId, mPageSize);
        }

        // Without a loaded list there is no anchor, so nothing is fetched and the view gets no
        // callback at all.
        if (mFirstMessageId <= 0) {
            Timber.e("requestPrePageMessages invalid mFirstMessageId:%s", mFirstMessageId);
            return;
        }

        mPrePageRequestHolder.set(Single.fromCallable(() -> IMManager.getInstance().getNewerMessages(targetConversationId, mFirstMessageId, mPageSize))
                .map(new Function<ChatPage<ChatMessage>, List<UnionTypeDataObject>>() {
                    @Override
                    public List<UnionTypeDataObject> apply(ChatPage<ChatMessage> messagePage) throws Exception {
                        List<ChatMessage> chatMessages = messagePage.data;
                        if (chatMessages == null) {
                            chatMessages = new ArrayList<>();
                        }

                        List<UnionTypeDataObject> unionTypeDataObjects = new ArrayList<>(chatMessages.size());

                        for (ChatMessage chatMessage : chatMessages) {
                            UnionTypeDataObject unionTypeDataObject = IMMessageItemProvider.CreateHelper.createDefault(
                                    new DataObject<>(chatMessage), SessionManager.Session.getSessionUserId(mSession)
                            );
                            if (unionTypeDataObject == null) {
                                if (DEBUG) {
                                    Timber.e("requestPrePageMessages ignore null UnionTypeDataObject return by IMMessageItemProvider.CreateHelper.createDefault");
                                }
                                continue;
                            }

                            unionTypeDataObjects.add(unionTypeDataObject);
                        }

                        return unionTypeDataObjects;
                    }
                })
                .map(new Function<List<UnionTypeDataObject>, List<UnionTypeDataObject>>() {
                    @Override
                    public List<UnionTypeDataObject> apply(List<UnionTypeDataObject> unionTypeDataObjects) throws Exception {
                        Collections.reverse(unionTypeDataObjects);
                        return unionTypeDataObjects;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unionTypeDataObjects -> {
                            IMNoticeFragment view = getView();
                            if (view == null) {
                                Timber.v("view is null");
                                return;
                            }

                            // An empty page keeps the old anchor, so the next call asks from the
                            // same id again; the view still receives the empty list.
                            if (!unionTypeDataObjects.isEmpty()) {
                                mFirstMessageId = ((ChatMessage) unionTypeDataObjects.get(0).dataObject.object).id;
                            }
                            view.showPrePageMessages(unionTypeDataObjects);
                        },
                        throwable -> {
                            Timber.e(throwable);

                            IMNoticeFragment view = getView();
                            if (view == null) {
                                Timber.v("requestPrePageMessages view is null");
                                return;
                            }

                            view.showPrePageMessagesError(throwable);
                        }));
    }

    /**
     * Mirrors requestPrePageMessages for older messages. It is anchored on mLastMessageId, keeps
     * any running newer-page load, and after success moves mLastMessageId to the last item of the
     * reversed page.
     */
    @SuppressLint("CheckResult")
    @UiThread
    public void requestNextPageMessages() {
        Timber.v("requestNextPageMessages");

        {
            clearRequestHolderExcept(mPrePageRequestHolder);
        }
        if (getView() == null) {
            Timber.v("requestNextPageMessages view is null");
            return;
        }

        ChatConversation targetConversation = mTargetConversation;
        if (targetConversation == null) {
            Timber.e("requestNextPageMessages mTargetConversation is null");
            return;
        }

        long targetConversationId = targetConversation.id;
        if (DEBUG) {
            Timber.v("requestNextPageMessages for conversationId:%s, pageSize:%s", targetConversationId, mPageSize);
        }

        // Same guard as the newer-page path: a -1 left by an empty reload or a clear stops the
        // load here.
        if (mLastMessageId <= 0) {
            Timber.e("requestNextPageMessages invalid mLastMessageId:%s", mLastMessageId);
            return;
        }

        mNextPageRequestHolder.set(Single.fromCallable(() -> IMManager.getInstance().getOlderMessages(targetConversationId, mLastMessageId, mPageSize))
                .map(new Function<ChatPage<ChatMessage>, List<UnionTypeDataObject>>() {
                    @Override
                    public List<UnionTypeDataObject> apply(ChatPage<ChatMessage> messagePage) throws Exception {
                        List<ChatMessage> chatMessages = messagePage.data;
                        if (chatMessages == null) {
                            chatMessages = new ArrayList<>();
                        }

                        List<UnionTypeDataObject> unionTypeDataObjects = new ArrayList<>(chatMessages.size());

                        for (ChatMessage chatMessage : chatMessages) {
                            UnionTypeDataObject unionTypeDataObject = IMMessageItemProvider.CreateHelper.createDefault(
                                    new DataObject<>(chatMessage), SessionManager.Session.getSessionUserId(mSession)
                            );
                            if (unionTypeDataObject == null) {
                                if (DEBUG) {
                                    Timber.e("requestNextPageMessages ignore null UnionTypeDataObject return by IMMessageItemProvider.CreateHelper.createDefault");
                                }
                                continue;
                            }

                            unionTypeDataObjects.add(unionTypeDataObject);
                        }

                        return unionTypeDataObjects;
                    }
                })
                .map(new Function<List<UnionTypeDataObject>, List<UnionTypeDataObject>>() {
                    @Override
                    public List<UnionTypeDataObject> apply(List<UnionTypeDataObject> unionTypeDataObjects) throws Exception {
                        Collections.reverse(unionTypeDataObjects);
                        return unionTypeDataObjects;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unionTypeDataObjects -> {
                            IMNoticeFragment view = getView();
                            if (view == null) {
                                Timber.v("view is null");
                                return;
                            }

                            // An empty page leaves mLastMessageId as it was; the view is still
                            // called with the empty list.
                            if (!unionTypeDataObjects.isEmpty()) {
                                mLastMessageId = ((ChatMessage) unionTypeDataObjects.get(unionTypeDataObjects.size() - 1).dataObject.object).id;
                            }
                            view.showNextPageMessages(unionTypeDataObjects);
                        },
                        throwable -> {
                            Timber.e(throwable);

                            IMNoticeFragment view = getView();
                            if (view == null) {
                                Timber.v("requestNextPageMessages view is null");
                                return;
                            }

                            view.showNextPageMessagesError(throwable);
                        }));
    }

    /**
     * Sets the abort signal first, so getView() returns null in any callback already queued on the
     * main thread. It then stops event delivery, clears all three holders and resets the focus
     * conversation in the current user's cache.
     */
    @Override
    public void close() {
        setAbort();
        EventBus.getDefault().unregister(this);

        clearRequestHolderExcept(null);

        {
            long sessionUserId = SessionManager.Session.getSessionUserId(mSession);
            IMSettings.getInstance().getCache(sessionUserId).setFocusConversationId(-1);
        }
    }

}
