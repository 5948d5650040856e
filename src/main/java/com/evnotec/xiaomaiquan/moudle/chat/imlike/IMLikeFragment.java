/*
 * Shows the liked chat messages as a paged, vertically scrolling list and hands item clicks to the
 * host activity's preview. onViewCreated binds the views, configures the adapter, empty view and
 * listeners, and then creates a presenter that receives this fragment. The public show methods
 * take results: the first page replaces the list, earlier pages are prepended at the top, and
 * later pages are appended through the adapter's load-more cycle. The presenter lives from view
 * creation until it is closed in onDestroyView or onDestroy.
 */
package com.evnotec.xiaomaiquan.moudle.chat.imlike;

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

import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.IOUtil;
import com.idonans.lang.util.ViewUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.Host;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.utils.FragmentUtil;

import java.util.List;

import timber.log.Timber;

public class IMLikeFragment extends RealLifecycleFragment {

    private static final boolean DEBUG = Debug.isDebug();

    @BindView(R.id.top_bar_back)
    View mTopBarBack;
    @BindView(R.id.top_bar_title)
    TextView mTopBarTitle;

    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.action_new_messages)
    View mActionNewMessages;

    private IMLikeFragmentPresenter mPresenter;

    private UnionTypeAdapter mDataAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_im_like, container, false);
        // Inflating without a parent drops the root's layout width and height, so explicit
        // MATCH_PARENT params are set to fill the window.
        if (container == null) {
            // 如果是单独作为 Activity 的内容，则 followWindowSize
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        mTopBarTitle.setText("新的喜欢");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                mRecyclerView.getContext(),
                LinearLayoutManager.VERTICAL,
                false
        );
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mDataAdapter = new UnionTypeAdapter(Host.Factory.create(this), mRecyclerView);
        mDataAdapter.enableLoadMoreEndClick(true);
        mDataAdapter.setEnableLoadMore(true);
        mDataAdapter.setPreLoadNumber(5);
        mDataAdapter.setEmptyView(R.layout.empty_view_none_of_imlike, mRecyclerView);

        // Reaching the end of the list asks the presenter for the next page; the request is
        // skipped while no presenter exists.
        mDataAdapter.setOnLoadMoreListener(() -> {
            if (mPresenter != null) {
                mPresenter.requestNextPageMessages();
            }
        }, mRecyclerView);

        mDataAdapter.setOnItemClickListener((adapter, view1, position) -> {
            if (DEBUG) {
                Timber.v("mDataAdapter onItemClick position:%s", position);
            }
            // The analytics event is sent on every click, before the item's type is checked.
            MobclickAgent.onEvent(ContextUtil.getContext(), "click_my_dynamic");
            UnionTypeDataObject unionTypeDataObject = mDataAdapter.getItem(position);
            // Only items wrapping a ChatMessage open a preview; the activity itself rejects an
            // msgUgcId of zero or less.
            if (unionTypeDataObject.dataObject != null && unionTypeDataObject.dataObject.object instanceof ChatMessage) {
                ChatMessage chatMessage = (ChatMessage) unionTypeDataObject.dataObject.object;
                FragmentActivity activity = getActivity();
                if (activity instanceof IMLikeActivity) {
                    ((IMLikeActivity) activity).replaceShowUgcPreviewFragment(chatMessage.msgUgcId);
                } else {
                    Timber.e("invalid activity:%s", activity);
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // 如果已经滚动到顶部, 则停止滚动时, 隐藏新消息提示
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The tip is hidden only when scrolling stops with item 0 as the first visible
                    // item; stopping anywhere else leaves it shown.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleItem == 0) {
                        hideNewMessagesTipView();
                    }
                }
            }
        });

        mRecyclerView.setAdapter(mDataAdapter);

        // Pull-to-refresh requests no data; it only ends the refresh animation after 500 ms.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> mRefreshLayout.finishRefresh(500));

        ViewUtil.onClick(mTopBarBack, v -> FragmentUtil.requestActivityOnBackPressed(this));
        ViewUtil.onClick(mActionNewMessages, v -> {
            // Scrolling is skipped when the list is empty, since position 0 would not exist.
            if (mDataAdapter != null && mRecyclerView != null && mDataAdapter.getItemCount() > 0) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });

        // The presenter is created last so that any result it delivers through the show methods
        // finds the adapter and listeners in place.
        resetPresenter();
    }

    private void showNewMessagesTipView() {
        ViewUtil.setVisibilityIfChanged(mActionNewMessages, View.VISIBLE);
    }

    private void hideNewMessagesTipView() {
        ViewUtil.setVisibilityIfChanged(mActionNewMessages, View.GONE);
    }


    public void showInitMessages(List<UnionTypeDataObject> messages) {
        if (mRecyclerView == null) {
            // recycler view 已经不存在
            Timber.e("showInitMessages mRecyclerView is null");
            return;
        }

        if (mDataAdapter != null) {
            // The first page replaces whatever the adapter held.
            mDataAdapter.setNewData(messages);
        }
    }

    /**
     * The error is only logged, and only in debug builds; the list is left unchanged.
     */
    public void showInitMessagesError(Throwable error) {
        if (DEBUG) {
            Timber.e(error, "showInitMessagesError");
        }
    }


    public void showPrePageMessages(List<UnionTypeDataObject> messages) {
        if (mRecyclerView == null) {
            // recycler view 已经不存在
            Timber.e("showPrePageMessages mRecyclerView is null");
            return;
        }

        if (mDataAdapter == null || messages == null || messages.isEmpty()) {
            return;
        }

        // The top check is made before insertion. For example, a user at item 7 who receives 3
        // messages sees them inserted at positions 0 to 2 without being moved, and the tip is
        // shown. Tapping the tip scrolls to 0, and the scroll listener hides it once the list
        // stops there.
        final boolean isScrollToTop = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                .findFirstVisibleItemPosition() == 0;
        final int messageSize = messages.size();
        mDataAdapter.addData(0, messages);
        if (isScrollToTop) {
            // 在顶部加条数据, 置顶 recycler view
            mRecyclerView.smoothScrollToPosition(0);
        } else {
            showNewMessagesTipView();
        }
    }

    public void showPrePageMessagesError(Throwable error) {
        if (DEBUG) {
            Timber.e(error, "showPrePageMessagesError");
        }
    }

    public void showNextPageMessages(List<UnionTypeDataObject> messages) {
        if (mRecyclerView == null) {
            // recycler view 已经不存在
            Timber.e("showNextPageMessages mRecyclerView is null");
            return;
        }

        if (mDataAdapter != null) {
            // An empty or null page marks the end of the data; otherwise the page is appended and
            // the load-more state is completed so the next end-of-list can trigger another
            // request.
            if (messages == null || messages.isEmpty()) {
                mDataAdapter.loadMoreEnd();
            } else {
                mDataAdapter.addData(messages);
                mDataAdapter.loadMoreComplete();
            }
        }
    }

    public void showNextPageMessagesError(Throwable error) {
        if (DEBUG) {
            Timber.e(error, "showNextPageMessagesError");
        }
        if (mDataAdapter != null) {
            // Marking load-more as failed ends the pending request rather than leaving the adapter
            // waiting.
            mDataAdapter.loadMoreFail();
        }
    }

    private void resetPresenter() {
        // Any existing presenter is closed before the new one is assigned, so a recreated view
        // does not leave the old one open.
        clearPresenter();
        mPresenter = new IMLikeFragmentPresenter(this);
    }

    private void clearPresenter() {
        IOUtil.closeQuietly(mPresenter);
        mPresenter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is also cleared in onDestroy, which covers a fragment destroyed without a
        // preceding view teardown.
        clearPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearPresenter();
    }

    /**
     * Returning false means IMLikeActivity.onBackPressed always continues to its default back
     * handling.
     */
    public boolean onBackPressed() {
        return false;
    }

}
