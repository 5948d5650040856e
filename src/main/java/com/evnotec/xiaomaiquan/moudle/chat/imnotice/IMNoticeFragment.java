/*
 * Shows a paged list of system notices under a top bar and passes user actions to a presenter that
 * is created once the views exist. Its public show methods take pages of items and errors: the
 * initial page replaces the list, pre-page results are inserted at the top, and next-page results
 * are appended through the adapter's load-more cycle. Position 0 holds the rows inserted most
 * recently, so a new-messages tip appears when rows arrive while the user is scrolled away from
 * the top, and it hides once scrolling stops with that row visible. The presenter is closed and
 * dropped when the view or the fragment is destroyed.
 */
package com.evnotec.xiaomaiquan.moudle.chat.imnotice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.RealLifecycleFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.lang.util.IOUtil;
import com.idonans.lang.util.ViewUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleContentConfirmDialog;
import com.evnotec.xiaomaiquan.common.uniontype.Host;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.utils.FragmentUtil;

import java.util.List;

import timber.log.Timber;

public class IMNoticeFragment extends RealLifecycleFragment {
    private static final boolean DEBUG = Debug.isDebug();

    @BindView(R.id.top_bar_back)
    View mTopBarBack;
    @BindView(R.id.top_bar_title)
    TextView mTopBarTitle;

    @BindView(R.id.top_bar_clear)
    View mTopBarClear;

    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.action_new_messages)
    View mActionNewMessages;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private UnionTypeAdapter mDataAdapter;

    private IMNoticeFragmentPresenter mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im_notice, container, false);
        // Without a parent, the inflated root gets no layout params, so it is given match-parent
        // params here.
        if (container == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        mTopBarTitle.setText("系统通知");
        // The clear action stays hidden until showInitMessages receives a non-empty list.
        ViewUtil.setVisibilityIfChanged(mTopBarClear, View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mRecyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mDataAdapter = new UnionTypeAdapter(Host.Factory.create(this), mRecyclerView);
        mDataAdapter.enableLoadMoreEndClick(true);
        mDataAdapter.setEnableLoadMore(true);
        mDataAdapter.setPreLoadNumber(5);
        mDataAdapter.setEmptyView(R.layout.empty_view_none_of_imnotice, mRecyclerView);
        // Scrolling near the end asks the presenter for the next page; the null check covers the
        // listener firing after clearPresenter has dropped the presenter.
        mDataAdapter.setOnLoadMoreListener(() -> {
            if (mPresenter != null) {
                mPresenter.requestNextPageMessages();
            }
        }, mRecyclerView);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // An idle list with position 0 visible means the top rows, where pre-page results
                // are inserted, are on screen, so the tip is no longer needed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 最新消息可见时候, 隐藏新消息提示view
                    LinearLayoutManager lm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    int firstVisiblePosition = lm.findFirstVisibleItemPosition();
                    if (firstVisiblePosition == 0) {
                        hideNewMessagesTipView();
                    }

                }
            }
        });
        mRecyclerView.setAdapter(mDataAdapter);

        // Pull-to-refresh reloads nothing; it only ends the refresh animation after a 500 ms
        // delay.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> mRefreshLayout.finishRefresh(500));

        ViewUtil.onClick(mTopBarBack, v -> FragmentUtil.requestActivityOnBackPressed(IMNoticeFragment.this));

        // Clearing needs confirmation: the request reaches the presenter only on the right-button
        // click, and it is skipped if the presenter has already been cleared.
        ViewUtil.onClick(mTopBarClear, v -> {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }
            new SimpleContentConfirmDialog(activity, "确认清空系统通知？")
                    .setOnBtnRightClickListener(() -> {
                        if (mPresenter != null) {
                            mPresenter.requestClearConversation();
                        }
                    })
                    .show();
        });

        ViewUtil.onClick(mActionNewMessages, v -> {
            if (mDataAdapter != null
                    && mRecyclerView != null) {
                if (mDataAdapter.getItemCount() > 0) {
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
        });

        // The presenter is created last, so any result it delivers finds the adapter and views
        // already set up.
        resetPresenter();
    }

    private void showNewMessagesTipView() {
        ViewUtil.setVisibilityIfChanged(mActionNewMessages, View.VISIBLE);
    }

    private void hideNewMessagesTipView() {
        ViewUtil.setVisibilityIfChanged(mActionNewMessages, View.GONE);
    }

    public void showInitMessages(List<UnionTypeDataObject> dataList) {
        // A null list view means the views are not bound, so the result is dropped.
        if (mRecyclerView == null) {
            Timber.e("showInitMessages mRecyclerView is null");
            return;
        }

        if (mDataAdapter != null) {
            mDataAdapter.setNewData(dataList);
        }

        // Clear is offered only when there is something to clear; a null or empty list hides it.
        if (dataList != null && !dataList.isEmpty()) {
            ViewUtil.setVisibilityIfChanged(mTopBarClear, View.VISIBLE);
        } else {
            ViewUtil.setVisibilityIfChanged(mTopBarClear, View.GONE);
        }
    }

    public void showInitMessagesError(Throwable e) {
        if (DEBUG) {
            Timber.e(e, "showInitMessagesError");
        }
    }

    public void showPrePageMessages(List<UnionTypeDataObject> dataList) {
        if (mRecyclerView == null) {
            Timber.e("showPrePageMessages mRecyclerView is null");
            return;
        }

        if (mDataAdapter == null || dataList == null || dataList.isEmpty()) {
            return;
        }

        LinearLayoutManager lm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int firstVisiblePosition = lm.findFirstVisibleItemPosition();
        // This is read before insertion, because adding rows at index 0 shifts the first visible
        // position.
        boolean hasLatestMessages = (firstVisiblePosition == 0);
        int dataSizeBeforeInsert = dataList.size();
        mDataAdapter.addData(0, dataList);

        if (hasLatestMessages) {
            // Trace: with 3 rows inserted at positions 0 to 2 while row 0 was visible, this
            // scrolls to position 2, the last new row; otherwise the user is left in place and the
            // tip is shown.
            mRecyclerView.smoothScrollToPosition(dataSizeBeforeInsert - 1);
        } else {
            showNewMessagesTipView();
        }
    }

    public void showPrePageMessagesError(Throwable e) {
        if (DEBUG) {
            Timber.e(e, "showPrePageMessagesError");
        }
    }

    public void showNextPageMessages(List<UnionTypeDataObject> dataList) {
        if (mRecyclerView == null) {
            Timber.e("showNextPageMessages mRecyclerView is null");
            return;
        }

        if (mDataAdapter != null) {
            // A null or empty page ends paging; a non-empty page is appended and the pending load
            // is marked complete.
            if (dataList == null || dataList.isEmpty()) {
                mDataAdapter.loadMoreEnd();
            } else {
                mDataAdapter.addData(dataList);
                mDataAdapter.loadMoreComplete();
            }
        }
    }

    public void showNextPageMessagesError(Throwable e) {
        if (DEBUG) {
            Timber.e(e, "showNextPageMessagesError");
        }
        if (mDataAdapter != null) {
            // Marks the pending load-more as failed, so the adapter does not stay in its loading
            // state.
            mDataAdapter.loadMoreFail();
        }
    }

    /**
     * Returning false lets the activity run its default back handling.
     */
    public boolean onBackPressed() {
        // do nothing
        return false;
    }

    /**
     * Closing the old presenter first keeps at most one presenter alive for this fragment.
     */
    private void resetPresenter() {
        clearPresenter();
        mPresenter = new IMNoticeFragmentPresenter(this);
    }

    private void clearPresenter() {
        IOUtil.closeQuietly(mPresenter);
        // Nulling the field makes the presenter checks in the click and load-more callbacks skip
        // their calls once it is closed.
        mPresenter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is released together with the view because onViewCreated builds a new one;
        // onDestroy calls clearPresenter as well, so it can run twice.
        clearPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearPresenter();
    }

}
