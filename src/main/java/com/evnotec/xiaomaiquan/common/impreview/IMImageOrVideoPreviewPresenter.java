/*
 * Pages through one conversation's image and video messages in both directions, starting from a
 * given message, and feeds the results to a preview view. The constructor finds the conversation
 * for the target user and sets both cursors to the starting message id. requestPrePageMessages
 * loads older messages before the first cursor, and requestNextPageMessages loads newer ones after
 * the last cursor. Each loads on an io thread, turns the messages into preview items, and delivers
 * them on the main thread. Each direction keeps at most one pending request in its own holder, and
 * close aborts the view and clears both holders.
 */
package com.evnotec.xiaomaiquan.common.impreview;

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
import com.evnotec.xiaomaiquan.im.entity.ChatConversation;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.manager.SessionManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class IMImageOrVideoPreviewPresenter extends WeakAbortSignal implements Closeable {

    private static final boolean DEBUG = Debug.isDebug();

    /**
     * Page size passed to both the older and the newer message queries.
     */
    private final int mPageSize = 20;
    private SessionManager.Session mSession;
    private final long mTargetUserId;
    private @Nullable
    ChatConversation mTargetConversation;

    /**
     * Anchor for older pages: it starts at fromMessageId and moves to the first item of each
     * non-empty older page; a value of zero or below stops older paging.
     */
    private long mFirstMessageId;
    /**
     * Anchor for newer pages: it starts at fromMessageId and moves to the last item of each
     * non-empty newer page; a value of zero or below stops newer paging.
     */
    private long mLastMessageId;

    /**
     * Each direction has its own holder, so starting or clearing one direction leaves the other's
     * pending request alone.
     */
    private final DisposableHolder mRequestPreHolder = new DisposableHolder();
    private final DisposableHolder mRequestNextHolder = new DisposableHolder();

    @UiThread
    public IMImageOrVideoPreviewPresenter(@NonNull IMImageOrVideoPreview imImageOrVideoPreview, long targetUserId, long fromMessageId) {
        super(imImageOrVideoPreview);
        mSession = SessionManager.getInstance().getSession();
        mTargetUserId = targetUserId;
        mTargetConversation = IMManager.getInstance().getChatConversationByTargetUserId(mTargetUserId, false);
        if (DEBUG) {
            Timber.v(":mSession:%s, mTargetUserId:%s, mTargetConversation:%s", mSession, mTargetUserId, mTargetConversation);
        }
        // A missing conversation is only logged, and construction still finishes; both request
        // methods then return early without calling the view.
        if (mTargetConversation == null) {
            Timber.e(new IllegalArgumentException("mTargetConversation is null with mTargetUserId " + mTargetUserId));
        }

        mFirstMessageId = fromMessageId;
        mLastMessageId = fromMessageId;
    }

    @Nullable
    public IMImageOrVideoPreview getView() {
        // Once close has set the abort flag this returns null, so late callbacks skip the view.
        if (isAbort()) {
            return null;
        }
        return (IMImageOrVideoPreview) getObject();
    }

    @UiThread
    public void requestPrePageMessages() {
        Timber.v("requestPrePageMessages");
        // Clearing first means a repeated call replaces the pending older-page request instead of
        // running beside it; an early return below also leaves none pending.
        mRequestPreHolder.clear();

        IMImageOrVideoPreview view = getView();
        if (view == null) {
            Timber.v("requestPrePageMessages view is null");
            return;
        }

        ChatConversation targetConversation = mTargetConversation;
        if (targetConversation == null) {
            Timber.e("requestPrePageMessages mTargetConversation is null");
            return;
        }

        long conversationId = targetConversation.id;

        if (DEBUG) {
            Timber.v("requestPrePageMessages for conversationId:%s, pageSize:%s", conversationId, mPageSize);
        }

        // With no valid anchor nothing is requested and the view gets neither a result nor an
        // error.
        if (mFirstMessageId <= 0) {
            Timber.v("requestPrePageMessages ignore, invalid mFirstMessageId:%s", mFirstMessageId);
            return;
        }
        // The lambda reads mFirstMessageId when the callable runs on the io thread, not when the
        // request is built.
        mRequestPreHolder.set(Single.fromCallable(() -> IMManager.getInstance().getOlderMessagesWithTypeImageOrVideo(conversationId, mFirstMessageId, mPageSize))
                .map(chatPage -> {
                    List<ChatMessage> list = chatPage.data;
                    if (list == null) {
                        list = new ArrayList<>();
                    }

                    List<UnionTypeDataObject> result = new ArrayList<>(list.size());
                    for (ChatMessage item : list) {
                        // Messages for which the provider returns null are dropped, so the list
                        // can be shorter than the page: for example, 20 messages with 3
                        // unsupported give 17 items.
                        UnionTypeDataObject unionTypeDataObject = IMMessageItemProvider.CreateHelper.createPreviewDefault(new DataObject<>(item), SessionManager.Session.getSessionUserId(mSession));
                        if (unionTypeDataObject == null) {
                            if (DEBUG) {
                                Timber.e("requestPrePageMessages ignore null UnionTypeDataObject return by IMMessageItemProvider.CreateHelper.createDefault");
                            }
                            continue;
                        }
                        result.add(unionTypeDataObject);
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newList -> {
                    IMImageOrVideoPreview mView = getView();
                    if (mView == null) {
                        Timber.v("view is null");
                        return;
                    }
                    if (!newList.isEmpty()) {
                        // The first item's message id becomes the new anchor; an empty page leaves
                        // the anchor as it was, so the next call queries the same point again.
                        mFirstMessageId = ((ChatMessage) newList.get(0).dataObject.object).id;
                    }
                    mView.showPrePageMessages(newList);
                }, e -> {
                    Timber.e(e);
                    IMImageOrVideoPreview mView = getView();
                    if (mView == null) {
                        Timber.v("requestPrePageMessages view is null");
                        return;
                    }
                    mView.showPrePageMessagesError(e);
                }));
    }

    @UiThread
    public void requestNextPageMessages() {
        Timber.v("requestNextPageMessages");
        // Same replace-the-pending-request rule as the older direction, applied to the newer-page
        // holder.
        mRequestNextHolder.clear();

        IMImageOrVideoPreview view = getView();
        if (view == null) {
            Timber.v("requestNextPageMessages view is null");
            return;
        }

        ChatConversation targetConversation = mTargetConversation;
        if (targetConversation == null) {
            Timber.e("requestNextPageMessages mTargetConversation is null");
            return;
        }

        long conversationId = targetConversation.id;

        if (DEBUG) {
            Timber.v("requestNextPageMessages for conversationId:%s, pageSize:%s", conversationId, mPageSize);
        }

        // With no valid anchor nothing is requested and the view gets no callback.
        if (mLastMessageId <= 0) {
            Timber.v("requestNextPageMessages ignore, invalid mLastMessageId:%s", mLastMessageId);
            return;
        }
        mRequestNextHolder.set(Single.fromCallable(() -> IMManager.getInstance().getNewerMessagesWithTypeImageOrVideo(conversationId, mLastMessageId, mPageSize))
                .map(chatPage -> {
                    List<ChatMessage> list = chatPage.data;
                    if (list == null) {
                        list = new ArrayList<>();
                    }

                    List<UnionTypeDataObject> result = new ArrayList<>(list.size());
                    for (ChatMessage item : list) {
                        UnionTypeDataObject unionTypeDataObject = IMMessageItemProvider.CreateHelper.createPreviewDefault(new DataObject<>(item), SessionManager.Session.getSessionUserId(mSession));
                        if (unionTypeDataObject == null) {
                            if (DEBUG) {
                                Timber.e("requestNextPageMessages ignore null UnionTypeDataObject return by IMMessageItemProvider.CreateHelper.createDefault");
                            }
                            continue;
                        }
                        result.add(unionTypeDataObject);
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newList -> {
                    IMImageOrVideoPreview mView = getView();
                    if (mView == null) {
                        Timber.v("view is null");
                        return;
                    }
                    if (!newList.isEmpty()) {
                        // The last item's message id becomes the new anchor, so the next call
                        // continues after it; an empty page keeps the anchor.
                        mLastMessageId = ((ChatMessage) newList.get(newList.size() - 1).dataObject.object).id;
                    }
                    mView.showNextPageMessages(newList);
                }, e -> {
                    Timber.e(e);
                    IMImageOrVideoPreview mView = getView();
                    if (mView == null) {
                        Timber.v("requestNextPageMessages view is null");
                        return;
                    }
                    mView.showNextPageMessagesError(e);
                }));
    }

    @Override
    public void close() {
        // The abort flag is set before the holders are cleared, so any callback already queued
        // sees a null view.
        setAbort();
        mRequestPreHolder.clear();
        mRequestNextHolder.clear();
    }

}
