/*
 * Drives the one-to-one chat screen: it resolves the conversation for the target user, loads the
 * latest page, then older pages before mFirstMessageId and newer pages after mLastMessageId. Each
 * page is turned into list items on the io scheduler and delivered on the main thread, where the
 * two ids are updated. Each request kind keeps its own holder, and reloads or a clear empty all
 * page holders first. EventBus session and conversation events start reloads or next-page loads,
 * and close must be called to abort the view, unregister, cancel requests and reset the focused
 * conversation.
 */
package com.evnotec.xiaomaiquan.moudle.chat.single;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.idonans.lang.DisposableHolder;
import com.idonans.lang.WeakAbortSignal;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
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
import com.evnotec.xiaomaiquan.utils.TipUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Presenter of the one-to-one chat: the list shows messages oldest first; older pages are put on
 * top (pre page), newer messages appended at the bottom (next page) when the conversation changes.
 */
public class SingleChatFragmentPresenter extends WeakAbortSignal<SingleChatFragment> implements Closeable {

    private final DisposableHolder mInitRequestHolder = new DisposableHolder();
    private final DisposableHolder mPrePageRequestHolder = new DisposableHolder();
    private final DisposableHolder mNextPageRequestHolder = new DisposableHolder();
    private final DisposableHolder mActionRequestHolder = new DisposableHolder();

    /**
     * One page size serves the latest, older and newer queries.
     */
    private final int mPageSize = 20;
    private final long mTargetUserId;
    private SessionManager.Session mSession;
    @Nullable
    private ChatConversation mTargetConversation;
    // ids of the oldest and the newest message shown, -1 when none
    private long mFirstMessageId = -1;
    private long mLastMessageId = -1;

    @UiThread
    public SingleChatFragmentPresenter(@NonNull SingleChatFragment view) {
        super(view);
        mTargetUserId = view.getTargetUserId();
        mSession = SessionManager.getInstance().getSession();
        mTargetConversation = IMManager.getInstance().getChatConversationByTargetUserId(mTargetUserId, true);
        // With no conversation every page request returns early until a session change resolves
        // one.
        if (mTargetConversation == null) {
            Timber.e(new IllegalArgumentException("mTargetConversation is null with mTargetUserId " + mTargetUserId));
        } else {
            view.showDraftText(mTargetConversation.draftText);
        }
        EventBus.getDefault().register(this);
        requestReloadInitMessages();
    }

    /**
     * Returns null once aborted; every async callback checks this before touching the fragment.
     */
    @Nullable
    public SingleChatFragment getView() {
        if (isAbort()) {
            return null;
        }
        return (SingleChatFragment) getObject();
    }

    @Nullable
    public ChatConversation getTargetConversation() {
        return mTargetConversation;
    }

    public long getTargetConversationId() {
        ChatConversation conversation = mTargetConversation;
        return conversation == null ? -1 : conversation.id;
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onSessionChangedEvent(SessionChangedEvent event) {
        // Only a change of user id matters; the old user's focus mark is reset before mSession is
        // replaced, and the draft text is not shown again for the new conversation.
        if (!SessionManager.Session.isSessionUserIdChanged(mSession, event.newSession)) {
            return;
        }
        IMSettings.getInstance().getCache(SessionManager.Session.getSessionUserId(mSession)).setFocusConversationId(-1);
        mSession = event.newSession;
        mTargetConversation = IMManager.getInstance().getChatConversationByTargetUserId(mTargetUserId, true);
        requestReloadInitMessages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onConversationChangedEvent(IMLocalEventConversationChanged event) {
        // Events for another session user or another conversation are ignored.
        if (SessionManager.Session.isSessionUserIdChanged(mSession, event.sessionUserId)) {
            return;
        }
        ChatConversation conversation = mTargetConversation;
        if (conversation == null || conversation.id != event.conversationId) {
            return;
        }
        // With messages already shown only newer ones are appended; an empty chat that gets its
        // first message is loaded again from scratch.
        if (mLastMessageId > 0) {
            requestNextPageMessages();
        } else {
            requestReloadInitMessages();
        }
    }

    @UiThread
    private void requestReloadInitMessages() {
        // Page requests are cleared before the early return, so pending loads stop even when
        // nothing new is started.
        clearPageRequests();
        ChatConversation conversation = mTargetConversation;
        if (getView() == null || conversation == null) {
            return;
        }
        final long conversationId = conversation.id;
        // Each reload marks the conversation as focused and clears its unread count.
        IMSettings.getInstance().getCache(SessionManager.Session.getSessionUserId(mSession)).setFocusConversationId(conversationId);
        IMManager.getInstance().clearUnreadCount(conversationId);

        mInitRequestHolder.set(load(() -> IMManager.getInstance().getLatestMessages(conversationId, mPageSize))
                .subscribe(list -> {
                    SingleChatFragment view = getView();
                    if (view == null) {
                        return;
                    }
                    // For example, items for messages 101 to 120 give first 101 and last 120; an
                    // empty page sets both to -1, so the next conversation event reloads.
                    mFirstMessageId = list.isEmpty() ? -1 : messageIdAt(list, 0);
                    mLastMessageId = list.isEmpty() ? -1 : messageIdAt(list, list.size() - 1);
                    view.showInitMessages(list);
                }, e -> {
                    Timber.e(e);
                    SingleChatFragment view = getView();
                    if (view != null) {
                        view.showInitMessagesError(e);
                    }
                }));
    }

    /**
     * Older messages, shown above the current ones.
     */
    @UiThread
    public void requestPrePageMessages() {
        mPrePageRequestHolder.clear();
        SingleChatFragment view = getView();
        ChatConversation conversation = mTargetConversation;
        if (view == null || conversation == null) {
            return;
        }
        // Without a first id there is nothing older to ask for, and the view gets null instead of
        // a list.
        if (mFirstMessageId <= 0) {
            view.showPrePageMessages(null);
            return;
        }
        final long conversationId = conversation.id;
        // The id is copied because the query runs later while the field may change.
        final long firstMessageId = mFirstMessageId;
        mPrePageRequestHolder.set(load(() -> IMManager.getInstance().getOlderMessages(conversationId, firstMessageId, mPageSize))
                .subscribe(list -> {
                    SingleChatFragment view1 = getView();
                    if (view1 == null) {
                        return;
                    }
                    // An empty page leaves the first id unchanged and still reaches the view as an
                    // empty list.
                    if (!list.isEmpty()) {
                        mFirstMessageId = messageIdAt(list, 0);
                    }
                    view1.showPrePageMessages(list);
                }, e -> {
                    Timber.e(e);
                    SingleChatFragment view1 = getView();
                    if (view1 != null) {
                        view1.showPrePageMessagesError(e);
                    }
                }));
    }

    /**
     * Messages newer than the newest one shown, appended at the bottom.
     */
    @UiThread
    private void requestNextPageMessages() {
        ChatConversation conversation = mTargetConversation;
        if (getView() == null || conversation == null || mLastMessageId <= 0) {
            return;
        }
        final long conversationId = conversation.id;
        final long lastMessageId = mLastMessageId;
        mNextPageRequestHolder.set(load(() -> IMManager.getInstance().getNewerMessages(conversationId, lastMessageId, mPageSize))
                .subscribe(list -> {
                    SingleChatFragment view = getView();
                    // Drops results that are out of date: if a request was made after 120 but a
                    // reload moved the last id to 125 meanwhile, the page is discarded.
                    if (view == null || mLastMessageId != lastMessageId) {
                        return;
                    }
                    if (!list.isEmpty()) {
                        mLastMessageId = messageIdAt(list, list.size() - 1);
                    }
                    view.showNextPageMessages(list);
                }, e -> {
                    Timber.e(e);
                    SingleChatFragment view = getView();
                    if (view != null) {
                        view.showNextPageMessagesError(e);
                    }
                }));
    }

    /**
     * Deletes every message of the chat (locally and, by their server ids, on the server).
     */
    @UiThread
    public void requestClearConversation() {
        clearPageRequests();
        SingleChatFragment view = getView();
        ChatConversation conversation = mTargetConversation;
        if (view == null || conversation == null) {
            return;
        }
        // The ids are reset and an empty list shown before the deletion runs, so a later
        // conversation event takes the reload path; the deletion result is ignored and errors are
        // only logged.
        mFirstMessageId = -1;
        mLastMessageId = -1;
        view.showInitMessages(new ArrayList<>());
        mActionRequestHolder.set(Single.fromCallable(() -> {
            IMManager.getInstance().deleteAllChatMessage(conversation);
            return conversation;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(c -> {
                }, Timber::e));
    }

    @UiThread
    public void requestAddToBlack() {
        // Only the first emission counts; the tip is shown only while the view is still attached.
        mActionRequestHolder.set(CommonHttpApi.addToBlack(mTargetUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .firstOrError()
                .subscribe(o -> {
                    if (getView() != null) {
                        TipUtil.showSuccessText("已将对方拉黑");
                    }
                }, e -> {
                    Timber.e(e);
                    if (getView() != null) {
                        TipUtil.showNetworkOrServerError(e, null);
                    }
                }));
    }

    private Single<List<UnionTypeDataObject>> load(Callable<ChatPage<ChatMessage>> pageRequest) {
        // The session user id is read when the request is built, so items are created for the user
        // active at that moment.
        final long sessionUserId = SessionManager.Session.getSessionUserId(mSession);
        return Single.fromCallable(pageRequest)
                .map(page -> {
                    List<UnionTypeDataObject> list = new ArrayList<>();
                    // A null page.data yields an empty list, and messages for which createDefault
                    // returns null are skipped, so a page can hold fewer items than mPageSize.
                    if (page.data != null) {
                        for (ChatMessage chatMessage : page.data) {
                            UnionTypeDataObject item = IMMessageItemProvider.CreateHelper.createDefault(new DataObject<>(chatMessage), sessionUserId);
                            if (item != null) {
                                list.add(item);
                            }
                        }
                    }
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static long messageIdAt(List<UnionTypeDataObject> list, int index) {
        // The cast relies on each item wrapping a ChatMessage.
        return ((ChatMessage) list.get(index).dataObject.object).id;
    }

    private void clearPageRequests() {
        mInitRequestHolder.clear();
        mPrePageRequestHolder.clear();
        mNextPageRequestHolder.clear();
    }

    @Override
    public void close() {
        // Aborting first makes late callbacks see a null view before requests are cleared and the
        // focus mark is reset.
        setAbort();
        EventBus.getDefault().unregister(this);
        clearPageRequests();
        mActionRequestHolder.clear();
        IMSettings.getInstance().getCache(SessionManager.Session.getSessionUserId(mSession)).setFocusConversationId(-1);
    }
}
