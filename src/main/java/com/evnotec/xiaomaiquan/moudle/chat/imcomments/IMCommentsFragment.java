/*
 * Shows the inbox comments as a paged RecyclerView and opens a post preview in IMCommentsActivity
 * when a comment is tapped. onViewCreated binds the views, sets up the adapter, load-more, item
 * clicks, the scroll listener and the new-messages tip, then creates an
 * IMCommentsFragmentPresenter with this fragment. The public show methods are how the first page,
 * older pages and newer pages reach the list, along with their errors. The presenter is the only
 * shared state: it is closed and cleared when the view or fragment is destroyed, and load-more
 * requests are ignored while it is null.
 */
package com.evnotec.xiaomaiquan.moudle.chat.imcomments;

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
import com.evnotec.xiaomaiquan.common.uniontype.Host;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.utils.FragmentUtil;

import java.util.List;

import timber.log.Timber;

/**
 * 收件箱 评论的列表
 */
public class IMCommentsFragment extends RealLifecycleFragment {

    /**
     * Read once when the class loads; it gates verbose logging and error logging.
     */
    private static final boolean DEBUG = Debug.isDebug();

    @BindView(R.id.top_bar_back)
    View mTopBarBack;

    @BindView(R.id.top_bar_title)
    TextView mTopBarTitle;

    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Tip shown when newer messages are added at the top while the user is scrolled away from
     * position 0.
     */
    @BindView(R.id.action_new_messages)
    View mActionNewMessages;

    private IMCommentsFragmentPresenter mPresenter;

    private UnionTypeAdapter mDataAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im_comments, container, false);
        if (container == null) {
            // Inflating with a null container drops the root's layout params, so full-size params
            // are set by hand.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        mTopBarTitle.setText("新的留言");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mRecyclerView.getContext(), RecyclerView.VERTICAL, false);

        mRecyclerView.setLayoutManager(linearLayoutManager);

        mDataAdapter = new UnionTypeAdapter(Host.Factory.create(this), mRecyclerView);
        mDataAdapter.enableLoadMoreEndClick(true);
        mDataAdapter.setEnableLoadMore(true);
        // Load-more fires when five or fewer items remain below the visible ones.
        mDataAdapter.setPreLoadNumber(5);

        mDataAdapter.setEmptyView(R.layout.empty_view_none_of_imcomments, mRecyclerView);

        mDataAdapter.setOnLoadMoreListener(() -> {
            // The presenter is read into a local because it may be cleared after the view is
            // destroyed; in that case the request is skipped.
            IMCommentsFragmentPresenter presenter = mPresenter;
            if (presenter != null) {
                presenter.requestNextPageMessages();
            }
        }, mRecyclerView);

        mDataAdapter.setOnItemClickListener((adapter, view1, position) -> {
            if (DEBUG) {
                Timber.v("mDataAdapter onItemClick position:%s", position);
            }

            // Only items that wrap a ChatMessage open a preview. Other row types are ignored, and
            // the activity checks the post id.
            UnionTypeDataObject unionTypeDataObject = mDataAdapter.getItem(position);
            //check is ChatMessage instance
            if (unionTypeDataObject.dataObject == null || !(unionTypeDataObject.dataObject.object instanceof ChatMessage)) {
                // 对于不是 ChatMessage 的数据直接返回
                return;
            }

            ChatMessage chatMessage = (ChatMessage) unionTypeDataObject.dataObject.object;
            FragmentActivity activity = getActivity();
            // The preview can only be opened inside IMCommentsActivity; any other host is logged.
            if (activity instanceof IMCommentsActivity) {
                IMCommentsActivity IMCommentsActivity = (IMCommentsActivity) activity;
                IMCommentsActivity.replaceShowUgcPreviewFragment(chatMessage.msgUgcId);
            } else {
                Timber.e("invalid activity:%s", activity);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Checked only when scrolling stops, so the tip disappears once the user has
                // reached the first item.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleItemPosition == 0) {
                        // 已经滚动到顶部
                        hideNewMessagesTipView();
                    }
                }
            }

        });

        mRecyclerView.setAdapter(mDataAdapter);
        // Pull-to-refresh loads nothing; it only finishes the animation after 500 ms.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> mRefreshLayout.finishRefresh(500));

        ViewUtil.onClick(mTopBarBack, v -> {
            FragmentUtil.requestActivityOnBackPressed(this);
        });

        ViewUtil.onClick(mActionNewMessages, v -> {
            // Scrolling is skipped on an empty list, where position 0 does not exist.
            if (mDataAdapter != null && mRecyclerView != null && mDataAdapter.getItemCount() > 0) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });

        resetPresenter();
    }

    private void showNewMessagesTipView() {
        ViewUtil.setVisibilityIfChanged(mActionNewMessages, View.VISIBLE);
    }

    private void hideNewMessagesTipView() {
        ViewUtil.setVisibilityIfChanged(mActionNewMessages, View.GONE);
    }

    public void showInitMessages(List<UnionTypeDataObject> initMessages) {
        if (mRecyclerView == null) {
            Timber.e("showInitMessages mRecyclerView is null");
            return;
        }

        if (mDataAdapter != null) {
            // Replaces the whole list, so it suits the first page rather than later pages.
            mDataAdapter.setNewData(initMessages);
        }

    }

    public void showPrePageMessages(List<UnionTypeDataObject> prePageMessages) {
        if (mRecyclerView == null) {
            Timber.e("showPrePageMessages mRecyclerView is null");
            return;
        }

        if (mDataAdapter == null) {
            return;
        }

        if (prePageMessages != null && !prePageMessages.isEmpty()) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            // Whether the top is visible must be read before the insert, because prepending moves
            // the first visible position.
            final boolean addToTop = linearLayoutManager.findFirstVisibleItemPosition() == 0;
            int addSize = prePageMessages.size();
            mDataAdapter.addData(0, prePageMessages);

            if (addToTop) {
                // 已经在顶部，直接将新增的最后一个item滚动到视图内
                mRecyclerView.smoothScrollToPosition(addSize - 1);
            } else {
                // When the user is reading further down, the position is kept and the tip offers a
                // way back to the top.
                showNewMessagesTipView();
            }
        }
    }

    public void showPrePageMessagesError(Throwable throwable) {
        if (DEBUG) {
            Timber.e(throwable, "showPrePageMessagesError");
        }
    }

    public void showInitMessagesError(Throwable throwable) {
        if (DEBUG) {
            Timber.e(throwable, "showInitMessagesError");
        }
    }

    public void showNextPageMessages(List<UnionTypeDataObject> nextPageMessages) {
        if (mRecyclerView == null) {
            Timber.e("showNextPageMessages mRecyclerView is null");
            return;
        }

        if (mDataAdapter == null) {
            return;
        }

        // A null or empty page means no more data, so load-more stops; otherwise the page is
        // appended and the footer reset for the next request.
        if (nextPageMessages == null || nextPageMessages.isEmpty()) {
            mDataAdapter.loadMoreEnd();
        } else {
            mDataAdapter.addData(nextPageMessages);
            mDataAdapter.loadMoreComplete();
        }
    }

    public void showNextPageMessagesError(Throwable throwable) {
        if (DEBUG) {
            Timber.e(throwable, "showNextPageMessagesError");
        }

        if (mDataAdapter != null) {
            // Puts the load-more footer in its failed state, and because end-click is enabled,
            // tapping it can trigger another attempt.
            mDataAdapter.loadMoreFail();
        }
    }

    private void resetPresenter() {
        // Any earlier presenter is closed first, so only one is live for the current view.
        clearPresenter();
        mPresenter = new IMCommentsFragmentPresenter(this);
    }

    private void clearPresenter() {
        IOUtil.closeQuietly(mPresenter);
        mPresenter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy repeats the release for the case where onDestroyView did not run; after a
        // first call the field is already null.
        clearPresenter();
    }

    public boolean onBackPressed() {
        // Never consumes Back, so the activity always falls through to its default handling.
        return false;
    }

}
