/*
 * Loads and pages the messages of the like conversation that IMManager returns, and turns each
 * ChatMessage into a list item for IMLikeFragment. Each request builds a Single that fetches a
 * ChatPage on the io scheduler, converts and reverses it, then delivers on the main thread. There
 * it updates the loaded id range and calls a show or error method on the fragment. The constructor
 * registers with EventBus and starts the first load, and session or conversation change events
 * trigger a reload or a fetch of newer messages. close() must be called to stop delivery,
 * unregister and reset the focus conversation.
 */
package com.evnotec.xiaomaiquan.moudle.chat.imlike;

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
 * 消息喜欢页面逻辑处理
 */
public class IMLikeFragmentPresenter extends WeakAbortSignal<IMLikeFragment> implements Closeable {

    /**
     * Gates only the extra verbose logs; error logs outside an if (DEBUG) block still run in every
     * build.
     */
    private static final boolean DEBUG = Debug.isDebug();

    /**
     * One holder per kind of request, so a new request of a kind replaces the old one, and
     * clearRequestHolderExcept can clear the other kinds one by one.
     */
    private final DisposableHolder mInitRequestHolder = new DisposableHolder();
    private final DisposableHolder mPrePageRequestHolder = new DisposableHolder();
    private final DisposableHolder mNextPageRequestHolder = new DisposableHolder();

    /**
     * Passed as the page size to each of the three IMManager fetches; a page can still give fewer
     * items, since items that fail to convert are skipped.
     */
    private final int mPageSize = 20;

    /**
     * Looked up once in the constructor and never reassigned; when it is null, every request
     * method logs and returns without fetching, and conversation events are ignored.
     */
    @Nullable
    private ChatConversation mTargetConversation;
    /**
     * Replaced only when a session change event carries a different user id; its user id selects
     * the IMSettings cache and is passed when building each item.
     */
    private SessionManager.Session mSession;

    /**
     * 已加载的第一条消息 id
     */
    private long mFirstMessageId = -1;
    /**
     * 已加载的最后一条消息 id
     */
    private long mLastMessageId = -1;

    @UiThread
    public IMLikeFragmentPresenter(@NonNull IMLikeFragment imLikeFragment) {
        // getView later reads the fragment back through getObject until close() calls setAbort.
        super(imLikeFragment);

        mSession = SessionManager.getInstance().getSession();
        mTargetConversation = IMManager.getInstance().getLikeConversation();
        if (DEBUG) {
            Timber.v(":mSession:%s, mTargetConversation:%s", mSession, mTargetConversation);
        }
        // A missing like conversation is only logged; construction goes on, and later requests do
        // nothing.
        if (mTargetConversation == null) {
            Timber.e(new IllegalArgumentException("mTargetConversation is null"));
        }
        // Registering before the first load means conversation change events that arrive during
        // that load are already received.
        EventBus.getDefault().register(this);

        requestReloadInitMessages();
    }

    /**
     * Clears every holder except the one given, and null clears all three. The pre-page and
     * next-page requests each spare the other, so both directions can load at once, while either
     * one clears a pending init load.
     */
    private void clearRequestHolderExcept(DisposableHolder disposableHolder) {
        if (mInitRequestHolder != disposableHolder) {
            mInitRequestHolder.clear();
        }
        if (mPrePageRequestHolder != disposableHolder) {
            mPrePageRequestHolder.clear();
        }
        if (mNextPageRequestHolder != disposableHolder) {
            mNextPageRequestHolder.clear();
        }
    }

    /**
     * Returns null once close() has set the abort flag, so late callbacks skip the fragment and
     * leave the id range untouched.
     */
    @Nullable
    public IMLikeFragment getView() {
        if (isAbort()) {
            return null;
        }
        return getObject();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onSessionChangedEvent(SessionChangedEvent sessionChangedEvent) {
        // A change that keeps the same user id leaves the loaded messages in place.
        if (!SessionManager.Session.isSessionUserIdChanged(mSession, sessionChangedEvent.newSession)) {
            if (DEBUG) {
                Timber.v("onSessionChangedEvent ignore session user id not changed. mSession:%s, event.newSession:%s",
                        mSession, sessionChangedEvent.newSession);
            }
            return;
        }

        // Runs before mSession is replaced, so the old user's cache has its focus conversation
        // reset to -1. Swapping first would reset the new user's cache instead; the reload below
        // then sets the focus for the new user.
        IMSettings.getInstance().getCache(SessionManager.Session.getSessionUserId(mSession)).setFocusConversationId(-1);
        mSession = sessionChangedEvent.newSession;
        if (DEBUG) {
            Timber.v("onSessionChangedEvent sessionUserId:%s",
                    sessionChangedEvent.newSession == null ? "null" : sessionChangedEvent.newSession.sessionUserId
            );
        }

        requestReloadInitMessages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onConversationChangedEvent(IMLocalEventConversationChanged localEventConversationChanged) {
        // Drops events for another user; here the session is compared with the event's
        // sessionUserId rather than with a whole session.
        if (SessionManager.Session.isSessionUserIdChanged(mSession, localEventConversationChanged.sessionUserId)) {
            if (DEBUG) {
                Timber.v("onConversationChangedEvent ignore session user id changed. mSession:%s, event.sessionUserId:%s",
                        mSession,
                        localEventConversationChanged.sessionUserId);
            }
            return;
        }

        if (mTargetConversation == null) {
            if (DEBUG) {
                Timber.v("onConversationChangedEvent ignore mTargetConversation is null");
            }
            return;
        }
        // Only changes to the like conversation lead to a fetch.
        if (mTargetConversation.id != localEventConversationChanged.conversationId) {
            if (DEBUG) {
                Timber.v("onConversationChangedEvent ignore, conversationId not equal (%s, %s)",
                        mTargetConversation.id,
                        localEventConversationChanged.conversationId
                );
            }
            return;
        }

        Timber.v("onConversationChangedEvent sessionUserId:%s, conversationId:%s",
                localEventConversationChanged.sessionUserId,
                localEventConversationChanged.conversationId
        );

        // A positive mLastMessageId means an init load produced items. For example, after an init
        // load has set the ids to 28 and 30, an event fetches newer messages from 28; while they
        // are still -1, the whole first page is reloaded.
        if (mLastMessageId > 0) {
            // 已经加载有数据， 只需要加载更新的消息
            requestPrePageMessages();
        } else {
            requestReloadInitMessages();
        }
    }

    @UiThread
    public void requestReloadInitMessages() {
        Timber.v("requestReloadInitMessages");
        // Clears all three holders before any early return, so even a call that then bails out
        // drops the pending results of older requests.
        clearRequestHolderExcept(null);
        IMLikeFragment imLikeFragment = getView();
        if (imLikeFragment == null) {
            Timber.v("requestReloadInitMessages view is null");
            return;
        }

        if (mTargetConversation == null) {
            Timber.e("requestReloadInitMessages mTargetConversation is null");
            return;
        }

        long conversationId = mTargetConversation.id;
        if (DEBUG) {
            Timber.v("requestReloadInitMessages for conversationId:%s, pageSize:%s", conversationId, mPageSize);
        }
        long sessionUserId = SessionManager.Session.getSessionUserId(mSession);
        // Marks this conversation as focused for the current user and clears its unread count on
        // the calling thread, before the fetch starts; close() and a user change reset the focus
        // to -1.
        IMSettings.getInstance().getCache(sessionUserId).setFocusConversationId(conversationId);
        IMManager.getInstance().clearUnreadCount(conversationId);

        // In RxJava 2, a null return from fromCallable reaches the error consumer as a
        // NullPointerException; a page with null data becomes an empty list instead.
        mInitRequestHolder.set(Single.fromCallable(() -> {
            ChatPage<ChatMessage> chatPage = IMManager.getInstance().getLatestMessages(conversationId, mPageSize);
            return chatPage;
        })
                .map(chatPage -> {
                    List<ChatMessage> chatMessageList = chatPage.data;
                    if (chatMessageList == null) {
                        chatMessageList = new ArrayList<>();
                    }

                    List<UnionTypeDataObject> unionTypeDataObjectList = new ArrayList<>(chatMessageList.size());
                    for (ChatMessage chatMessage : chatMessageList) {
                        // The session user id is read on the io thread when each item is built,
                        // not when the request starts.
                        UnionTypeDataObject unionTypeDataObject = IMMessageItemProvider.CreateHelper.createDefault(
                                new DataObject<>(chatMessage),
                                SessionManager.Session.getSessionUserId(mSession)
                        );
                        // Skipped messages make the list shorter than the page, and an all-skipped
                        // page counts as empty.
                        if (unionTypeDataObject == null) {
                            if (DEBUG) {
                                Timber.e("requestReloadInitMessages ignore null UnionTypeDataObject return by IMMessageItemProvider.CreateHelper.createDefault");
                            }
                            continue;
                        }
                        unionTypeDataObjectList.add(unionTypeDataObject);
                    }
                    return unionTypeDataObjectList;
                })
                .map(new Function<List<UnionTypeDataObject>, List<UnionTypeDataObject>>() {
                    @Override
                    public List<UnionTypeDataObject> apply(List<UnionTypeDataObject> unionTypeDataObjectList) throws Exception {
                        // Reverses the fetched order in place: ids 30, 29, 28 become 28, 29, 30,
                        // and the id bounds below are taken from this reversed list.
                        Collections.reverse(unionTypeDataObjectList);
                        return unionTypeDataObjectList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unionTypeDataObjectList -> {
                    IMLikeFragment view = getView();
                    if (view == null) {
                        Timber.v("requestReloadInitMessages view is null");
                        return;
                    }

                    // An empty page resets both ids to -1. Later page requests then return early,
                    // and a conversation event reloads instead.
                    if (unionTypeDataObjectList.isEmpty()) {
                        mFirstMessageId = -1;
                        mLastMessageId = -1;
                    } else {
                        // With the list 28, 29, 30, this sets mFirstMessageId to 28 and
                        // mLastMessageId to 30.
                        mFirstMessageId = ((ChatMessage) unionTypeDataObjectList.get(0).dataObject.object).id;
                        mLastMessageId = ((ChatMessage) unionTypeDataObjectList.get(unionTypeDataObjectList.size() - 1).dataObject.object).id;
                    }
                    view.showInitMessages(unionTypeDataObjectList);
                }, error -> {
                    Timber.e(error);
                    IMLikeFragment view = getView();
                    if (view == null) {
                        Timber.v("requestReloadInitMessages view is null");
                        return;
                    }
                    // Errors from the fetch or the conversion land here; the id range keeps its
                    // previous values.
                    view.showInitMessagesError(error);
                }));
    }

    @UiThread
    public void requestPrePageMessages() {
        Timber.v("requestPrePageMessages");
        // Clears the init request and any earlier pre-page request, but keeps a running next-page
        // request.
        clearRequestHolderExcept(mNextPageRequestHolder);
        IMLikeFragment imLikeFragment = getView();
        if (imLikeFragment == null) {
            Timber.v("requestPrePageMessages view is null");
            return;
        }

        if (mTargetConversation == null) {
            Timber.e("requestPrePageMessages mTargetConversation is null");
            return;
        }

        long conversationId = mTargetConversation.id;
        if (DEBUG) {
            Timber.v("requestPrePageMessages for conversationId:%s, pageSize:%s", conversationId, mPageSize);
        }
        // Needs a non-empty init load first; with the -1 sentinel nothing is fetched and no error
        // reaches the view.
        if (mFirstMessageId <= 0) {
            Timber.e("requestPrePageMessages invalid mFirstMessageId:%s", mFirstMessageId);
            return;
        }

        mPrePageRequestHolder.set(Single.fromCallable(() -> {
            // mFirstMessageId is read from the field when the callable runs on the io thread, not
            // copied when the request is built.
            ChatPage<ChatMessage> chatPage = IMManager.getInstance().getNewerMessages(
                    conversationId,
                    mFirstMessageId,
                    mPageSize
            );
            return chatPage;
        })
                .map(chatPage -> {
                    List<ChatMessage> chatMessageList = chatPage.data;
                    if (chatMessageList == null) {
                        chatMessageList = new ArrayList<>();
                    }

                    List<UnionTypeDataObject> unionTypeDataObjectList = new ArrayList<>(chatMessageList.size());
                    for (ChatMessage chatMessage : chatMessageList) {
                        UnionTypeDataObject unionTypeDataObject = IMMessageItemProvider.CreateHelper.createDefault(
                                new DataObject<>(chatMessage),
                                SessionManager.Session.getSessionUserId(mSession)
                        );
                        if (unionTypeDataObject == null) {
                            if (DEBUG) {
                                Timber.e("requestPrePageMessages ignore null UnionTypeDataObject return by IMMessageItemProvider.CreateHelper.createDefault");
                            }
                            continue;
                        }
                        unionTypeDataObjectList.add(unionTypeDataObject);
                    }
                    return unionTypeDataObjectList;
                })
                .map(new Function<List<UnionTypeDataObject>, List<UnionTypeDataObject>>() {
                    @Override
                    public List<UnionTypeDataObject> apply(List<UnionTypeDataObject> unionTypeDataObjectList) throws Exception {
                        Collections.reverse(unionTypeDataObjectList);
                        return unionTypeDataObjectList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unionTypeDataObjectList -> {
                    IMLikeFragment view = getView();
                    if (view == null) {
                        Timber.v("view is null");
                        return;
                    }

                    // An empty result keeps mFirstMessageId, so the next call asks again from the
                    // same id; otherwise the first item of the reversed list becomes the new
                    // bound, and mLastMessageId is left as it is.
                    if (!unionTypeDataObjectList.isEmpty()) {
                        mFirstMessageId = ((ChatMessage) unionTypeDataObjectList.get(0).dataObject.object).id;
                    }
                    view.showPrePageMessages(unionTypeDataObjectList);
                }, error -> {
                    Timber.e(error);
                    IMLikeFragment view = getView();
                    if (view == null) {
                        Timber.v("requestPrePageMessages view is null");
                        return;
                    }
                    view.showPrePageMessagesError(error);
                }));
    }

    @UiThread
    public void requestNextPageMessages() {
        Timber.v("requestNextPageMessages");
        // Mirror of the pre-page case: clears the init request and any earlier next-page request,
        // and leaves a running pre-page request alone.
        clearRequestHolderExcept(mPrePageRequestHolder);
        IMLikeFragment imLikeFragment = getView();
        if (imLikeFragment == null) {
            Timber.v("requestNextPageMessages view is null");
            return;
        }

        if (mTargetConversation == null) {
            Timber.e("requestNextPageMessages mTargetConversation is null");
            return;
        }

        long conversationId = mTargetConversation.id;
        if (DEBUG) {
            Timber.v("requestNextPageMessages for conversationId:%s, pageSize:%s", conversationId, mPageSize);
        }
        // Needs a non-empty init load first; while the id is -1, nothing is fetched and the view
        // gets no error.
        if (mLastMessageId <= 0) {
            Timber.e("requestNextPageMessages invalid mLastMessageId:%s", mLastMessageId);
            return;
        }

        mNextPageRequestHolder.set(Single.fromCallable(() -> {
            // mLastMessageId is read when the callable runs on the io thread.
            ChatPage<ChatMessage> chatPage = IMManager.getInstance().getOlderMessages(
                    conversationId,
                    mLastMessageId,
                    mPageSize
            );
            return chatPage;
        })
                .map(chatPage -> {
                    List<ChatMessage> chatMessageList = chatPage.data;
                    if (chatMessageList == null) {
                        chatMessageList = new ArrayList<>();
                    }

                    List<UnionTypeDataObject> unionTypeDataObjectList = new ArrayList<>(chatMessageList.size());
                    for (ChatMessage chatMessage : chatMessageList) {
                        UnionTypeDataObject unionTypeDataObject = IMMessageItemProvider.CreateHelper.createDefault(
                                new DataObject<>(chatMessage),
                                SessionManager.Session.getSessionUserId(mSession)
                        );
                        if (unionTypeDataObject == null) {
                            if (DEBUG) {
                                Timber.e("requestNextPageMessages ignore null UnionTypeDataObject return by IMMessageItemProvider.CreateHelper.createDefault");
                            }
                            continue;
                        }
                        unionTypeDataObjectList.add(unionTypeDataObject);
                    }
                    return unionTypeDataObjectList;
                })
                .map(new Function<List<UnionTypeDataObject>, List<UnionTypeDataObject>>() {
                    @Override
                    public List<UnionTypeDataObject> apply(List<UnionTypeDataObject> unionTypeDataObjectList) throws Exception {
                        Collections.reverse(unionTypeDataObjectList);
                        return unionTypeDataObjectList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unionTypeDataObjectList -> {
                    IMLikeFragment view = getView();
                    if (view == null) {
                        Timber.v("view is null");
                        return;
                    }

                    // Only mLastMessageId moves, to the last item of the reversed list; an empty
                    // result keeps it for a retry from the same id.
                    if (!unionTypeDataObjectList.isEmpty()) {
                        mLastMessageId = ((ChatMessage) unionTypeDataObjectList.get(unionTypeDataObjectList.size() - 1).dataObject.object).id;
                    }
                    view.showNextPageMessages(unionTypeDataObjectList);
                }, error -> {
                    Timber.e(error);
                    IMLikeFragment view = getView();
                    if (view == null) {
                        Timber.v("requestNextPageMessages view is null");
                        return;
                    }
                    view.showNextPageMessagesError(error);
                }));
    }

    @Override
    public void close() {
        // setAbort comes first, so getView returns null for any result still on its way. The
        // holders are cleared next, and the focus is reset for the current user. Any request
        // method called afterwards returns at its view check.
        setAbort();
        EventBus.getDefault().unregister(this);
        clearRequestHolderExcept(null);
        long sessionUserId = SessionManager.Session.getSessionUserId(mSession);
        IMSettings.getInstance().getCache(sessionUserId).setFocusConversationId(-1);
    }

}
