/*
 * Shows chat image and video messages in a dialog as a horizontal pager that snaps one item at a
 * time, starting from a given message. The constructor builds the ViewDialog, binds and configures
 * the RecyclerView, seeds the adapter with the start message, and last creates the presenter with
 * the session and message ids. Scrolling near either end makes the adapter ask the presenter for
 * earlier or later pages, and the four show methods update the adapter with those pages or
 * failures. hide closes and clears the presenter, so later fetch callbacks do nothing, then hides
 * the dialog and stops the media players.
 */
package com.evnotec.xiaomaiquan.common.impreview;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.google.common.collect.Lists;
import com.idonans.backstack.ViewBackLayer;
import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.util.IOUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.player.RealLifecycleRecyclerViewMediaPlayersManager;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.Host;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageItemProvider;
import com.evnotec.xiaomaiquan.im.IMConstant;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.widget.PagerRecyclerView;

import java.util.List;

import timber.log.Timber;

public class IMImageOrVideoPreview implements ViewBackLayer.OnBackPressedListener {

    private static final boolean DEBUG = Debug.isDebugWidget();

    private final ViewDialog mViewDialog;

    private final RealLifecycleRecyclerViewMediaPlayersManager mMediaPlayersManager;

    @BindView(R.id.recycler_view)
    PagerRecyclerView mRecyclerView;
    private UnionTypeAdapter mDataAdapter;
    private IMImageOrVideoPreviewPresenter mPresenter;

    public IMImageOrVideoPreview(Lifecycle lifecycle, Activity activity, ViewGroup parentView, ChatMessage chatMessage, long sessionId, long initPosition) {
        mMediaPlayersManager = new RealLifecycleRecyclerViewMediaPlayersManager(lifecycle);

        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_im_image_or_video_preview)
                .setParentView(parentView)
                .setOnBackPressedListener(this)
                .dimBackground(true)
                .setCancelable(false)
                .create();

        // Binding must come before any use of mRecyclerView below, which stays null until then.
        ButterKnife.bind(this, mViewDialog.getContentView());

        LinearLayoutManager layoutManager = new LinearLayoutManager(mRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        // 1 selects RecyclerView's paging touch slop, suited to the one-page snapping that the
        // PagerSnapHelper gives.
        mRecyclerView.setScrollingTouchSlop(1);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);

        mMediaPlayersManager.attachRecyclerView(mRecyclerView);

        mDataAdapter = new UnionTypeAdapter(Host.Factory.create(activity), mRecyclerView);

        // If no preview item can be built for this message, the adapter starts empty, but the
        // paging listeners are still installed.
        UnionTypeDataObject dataObject = IMMessageItemProvider.CreateHelper.createPreviewDefault(new DataObject<>(chatMessage)
                .putExtObjectBoolean1(true), initPosition);
        if (dataObject != null) {
            mDataAdapter.setNewData(Lists.newArrayList(dataObject));
        }

        mDataAdapter.setMediaPlayersManager(mMediaPlayersManager);

        // 支持向上滚动加载更多
        mDataAdapter.setUpFetchEnable(true);
        // Up-fetch starts once the list is scrolled within the first five positions. Preload
        // number 5 likewise triggers load-more five items before the end.
        mDataAdapter.setStartUpFetchPosition(5);
        mDataAdapter.setUpFetchListener(() -> {
            if (mPresenter == null) {
                return;
            }

            // The fetching flag stops repeated up-fetch requests until showPrePageMessages or its
            // error method clears it.
            mDataAdapter.setUpFetching(true);
            mPresenter.requestPrePageMessages();
        });

        mDataAdapter.setPreLoadNumber(5);

        mDataAdapter.setLoadMoreView(new EmptyLoadMoreView());
        mDataAdapter.setEnableLoadMore(true);
        mDataAdapter.setOnLoadMoreListener(() -> {
            IMImageOrVideoPreviewPresenter presenter = mPresenter;
            if (presenter == null) {
                return;
            }

            presenter.requestNextPageMessages();
        }, mRecyclerView);

        // A tap on any page closes the whole preview.
        mDataAdapter.setOnItemClickListener((adapter, view, position) -> {
            hide();
        });

        mRecyclerView.setAdapter(mDataAdapter);

        // msgId stays -1 when the start message is neither an image nor a video. The presenter
        // gets this id, and the intercept flag below is true only in that case.
        long msgId = -1;
        if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_IMAGE
                || chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_VIDEO) {
            msgId = chatMessage.id;
        }

        mRecyclerView.requestAwaysDisallowInterceptTouchEvent(msgId == -1);
        mPresenter = new IMImageOrVideoPreviewPresenter(this, sessionId, msgId);
    }

    public void show() {
        mViewDialog.show();
    }

    public void hide() {
        // Clearing mPresenter makes both fetch listeners return early, so scrolling after hide
        // requests nothing.
        IOUtil.closeQuietly(mPresenter);
        mPresenter = null;

        mViewDialog.hide(false);
        mMediaPlayersManager.requestStopAllAutoOncePlayerExcept(null);
    }

    @Override
    public boolean onBackPressed() {
        hide();
        return true;
    }

    public void showPrePageMessages(List<UnionTypeDataObject> dataObjects) {
        if (mRecyclerView == null) {
            Timber.e("showPrePageMessages mRecyclerView is null");
            return;
        }

        if (mDataAdapter != null) {
            mDataAdapter.setUpFetching(false);
            if (dataObjects != null) {
                // Earlier messages are inserted at index 0, ahead of the current items.
                mDataAdapter.addData(0, dataObjects);
            }

            // A null or empty page means there are no earlier messages, so up-fetch is turned off
            // for good.
            if (dataObjects == null || dataObjects.isEmpty()) {
                mDataAdapter.setUpFetchEnable(false);
            }
        }
    }

    public void showPrePageMessagesError(Throwable throwable) {
        if (DEBUG) {
            Timber.e(throwable, "showPrePageMessagesError");
        }

        if (mDataAdapter != null) {
            // Only the flag is cleared, leaving up-fetch enabled so a later scroll can retry.
            mDataAdapter.setUpFetching(false);
        }
    }

    public void showNextPageMessages(List<UnionTypeDataObject> dataObjects) {
        if (mRecyclerView == null) {
            Timber.e("showNextPageMessages mRecyclerView is null");
            return;
        }

        if (mDataAdapter != null) {
            // 如果 dataObjects 为空则不自动翻页！
            if (dataObjects == null || dataObjects.isEmpty()) {
                // loadMoreEnd stops further next-page requests, while loadMoreComplete lets the
                // adapter ask again near the end.
                mDataAdapter.loadMoreEnd();
            } else {
                mDataAdapter.addData(dataObjects);
                mDataAdapter.loadMoreComplete();
            }
        }
    }

    public void showNextPageMessagesError(Throwable throwable) {
        if (DEBUG) {
            Timber.e(throwable, "showNextPageMessagesError");
        }

        if (mDataAdapter != null) {
            mDataAdapter.loadMoreFail();
        }
    }

    /**
     * All three states use the same view id, so the footer looks identical whether loading, failed
     * or finished.
     */
    private class EmptyLoadMoreView extends LoadMoreView {

        @Override
        public int getLayoutId() {
            return R.layout.common_im_image_or_video_preview_empty_load_more;
        }

        @Override
        protected int getLoadingViewId() {
            return R.id.empty_load_more_view;
        }

        @Override
        protected int getLoadFailViewId() {
            return R.id.empty_load_more_view;
        }

        @Override
        protected int getLoadEndViewId() {
            return R.id.empty_load_more_view;
        }
    }

}
