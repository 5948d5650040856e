/*
 * Shows a paged list of blacklisted users, loaded page by page through a BlacklistPresenter. A
 * pull-to-refresh (mode 0) goes back to page 1 and replaces the rows, while a load-more moves to
 * the next page and appends. Tapping a row opens that user's profile, and a row's remove button
 * asks the server to delete the entry before dropping it locally. EventBus add and remove events
 * keep the rows and BlackListManager in step with changes made elsewhere. The empty view shows
 * when a refresh or a removal leaves no rows.
 */
package com.evnotec.xiaomaiquan.moudle.setting.blacklist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.OnRequestCallBackListener;
import com.evnotec.xiaomaiquan.base.XMLBaseListActivity;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.manager.BlackListManager;
import com.evnotec.xiaomaiquan.manager.eventbus.AddBlackLstEvent;
import com.evnotec.xiaomaiquan.manager.eventbus.RemoveBlackLstEvent;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileActivity;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.TipUtil;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.widget.dialog.LoadingDialog;
import com.evnotec.xiaomaiquan.widget.refreshlayout.BaseListAdapter;
import com.evnotec.xiaomaiquan.widget.toolbar.TitleToolBar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BlackListActivity extends XMLBaseListActivity<UserInfo> {
    /**
     * Page number of the last requested page. It starts at 1 and is rolled back by one when a
     * load-more fails.
     */
    private int page = 1;

    private TitleToolBar mTitleToolBar;
    private LoadingDialog loadingDialog;

    private BlacklistPresenter blacklistPresenter;
    private View empty_view;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BlackListActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a second registration from throwing if this instance is already
        // subscribed.
        if (!EventBus.getDefault().isRegistered(BlackListActivity.this)) {
            EventBus.getDefault().register(BlackListActivity.this);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_black_list);
    }

    @Override
    protected void initView() {
        super.initView();
        // Turns on load-more at the list's end, which reaches onRefresh with a nonzero mode.
        mPullRecyclerView.setEnablePullToEnd(true);
        empty_view = getView(R.id.empty_view);
        mTitleToolBar = (TitleToolBar) getView(R.id.mTitleToolBar);
    }

    @Override
    protected void initLinstener() {
        super.initLinstener();
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<UserInfo>() {
            @Override
            public void OnItemClick(UserInfo item, int position) {
                //跳转用户主页
                UserProfileActivity.start(getContext(), item.userId);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        StatusBarUtil.setMarginSmart(getContext(), mTitleToolBar);
        StatusBarUtil.StatusBarLightMode(this);

        blacklistPresenter = new BlacklistPresenter(getContext());
        // Mode 0 makes the first load clear the rows and set the empty view, as a refresh does.
        loadClassifyList(0);
    }

    @Override
    public void onRefresh(int mode) {
        super.onRefresh(mode);
        // For example, page 2 plus a load-more requests page 3, and any refresh requests page 1
        // again.
        if (mode != 0) {
            page = 1 + page;
        } else {
            page = 1;
        }
        loadClassifyList(mode);
    }

    @Override
    protected EasyRecycleViewHolder onCreateItemView(ViewGroup viewGroup, int viewType) {
        // Each row gets a fresh full-width container, which the holder searches for its avatar,
        // name and remove-button views.
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        BlackListHolder holder = new BlackListHolder(frameLayout);
        holder.setOnRemoveUserClickListener(new BlackListHolder.OnRemoveUserClickListener() {
            @Override
            public void remove(int position, UserInfo bean) {
               removeBlackList(position,bean);
            }
        });
        return holder;
    }

    /**
     * The mode passed in decides, once the result arrives, whether rows are replaced (0) or
     * appended.
     */
    private void loadClassifyList(final int mode) {
        blacklistPresenter.getBackList(page);
        // The listener is read by the presenter only when the response is delivered, so setting it
        // just after starting the request still catches the result.
        blacklistPresenter.setOnRequestCallBackListener(new OnRequestCallBackListener<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> bean) {
                // Only a refresh clears the old rows and decides the empty view; a load-more keeps
                // them.
                if (mode == 0) {
                    modules.clear();
                    if (bean == null || bean.size() < 1) {
                        ViewUtils.showView(empty_view);
                    } else {
                        ViewUtils.hideView(empty_view);
                    }
                }
                // A null result or an empty first page completes with 4. Otherwise, fewer than
                // five rows gives 4 and five or more gives 1. For example, three rows on page 2
                // pass 4, and ten rows pass 1.
                if (bean != null && !(bean.size() == 0 && page == 1)) {
                    if (bean.size() < 5) {
                        mPullRecyclerView.onRefreshCompleted(mode, 4);
                    } else {
                        mPullRecyclerView.onRefreshCompleted(mode, 1);
                    }
                } else {
                    mPullRecyclerView.onRefreshCompleted(mode, 4);
                }
                // New rows are appended after any rows kept from earlier pages.
                modules.addAll(bean);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                TipUtil.showNetworkOrServerError(throwable, "");
                // Undoes the page increment from onRefresh, so a retried load-more asks for the
                // same page.
                if (mode != 0) {
                    page = page - 1;
                }
                mPullRecyclerView.onRefreshCompleted(mode);
            }
        });
    }

    private void removeBlackList(final int position, final UserInfo bean) {
        // One dialog is created lazily and reused for every removal.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.setTitleText("移除中");
        loadingDialog.show();
        // The local manager entry and the row are dropped only after the server call succeeds. A
        // presenter of its own keeps the page loads' results and this one's apart.
        BlacklistPresenter removePresenter = new BlacklistPresenter(getContext());
        removePresenter.removeBlackList(bean.userId);
        removePresenter.setOnRequestCallBackListener(new OnRequestCallBackListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                BlackListManager.getInstance().remove(bean.userId);
                // Looks up the row's current index, then removes and notifies at that index.
                int index = modules.indexOf(bean);
                // The row may already be gone, for example when a remove event dropped it first.
                // In that case there is nothing to remove or notify.
                if (index >= 0) {
                    modules.remove(index);
                    adapter.notifyItemRemoved(index);
                }
                // Removing the last row leaves the list empty, so the empty view is shown.
                if(modules.size()==0){
                    ViewUtils.showView(empty_view);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                TipUtil.showNetworkOrServerError(throwable, "移除失败，请重试");
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onRemoveBlackLstEvent(RemoveBlackLstEvent event) {
        //移除黑名单
        if (event.userId > 0) {
            BlackListManager.getInstance().remove(event.userId);
            //从当前列表中移除
            for (int i = 0; i < modules.size(); i++) {
                // Rows are matched by userId rather than by object, so any copy of the same user
                // counts.
                if (modules.get(i).userId == event.userId) {
                    modules.remove(modules.get(i));
                    // The index i is still valid here because the loop stops right after this
                    // removal, so only the first match is removed.
                    adapter.notifyItemRemoved(i);
                    if(modules.size()==0){
                        ViewUtils.showView(empty_view);
                    }
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAddBlackLstEvent(AddBlackLstEvent event) {
        //增加黑名单
        if (event.userInfo != null) {
            //移除列表中已有的同一用户
            for (int i = 0; i < modules.size(); i++) {
                // Dropping an existing row for this user first keeps the user from appearing twice
                // after the insert below.
                if (modules.get(i).userId == event.userInfo.userId) {
                    modules.remove(modules.get(i));
                    break;
                }
            }
            // The newly blocked user goes to the top of the list.
            modules.add(0,event.userInfo);
            ViewUtils.hideView(empty_view);
            // A full refresh covers both the removal at some row and the insert at row 0.
            adapter.notifyDataSetChanged();

        }
    }
}
