/*
 * Full-screen meet feed in one of three modes set by the constructor: the general feed, one item
 * by ugc id with refresh and load more turned off, or one user's items with the pulled list, start
 * position, page index and user info. onCreateView builds the views in code: a black root holding
 * a MeetRefreshRecycleView whose adapter is fed by a MeetDataSource that also serves as its
 * refresh, load-more and snap listener, a top mask, and a back button in the two non-general
 * modes. EventBus events, registered in onCreate and unregistered in onDestroy, trigger reloads,
 * error handling and deletion. Playback of the current item resumes only while the fragment is
 * resumed, visible and not hidden, and mDelayResumed pairs each resume with one pause.
 */
package com.evnotec.xiaomaiquan.moudle.meet;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.BaseFragment;
import com.evnotec.xiaomaiquan.common.player.AudioPlayerManager;
import com.evnotec.xiaomaiquan.common.player.VideoPlayerManager;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.manager.eventbus.DeleteUgcEvent;
import com.evnotec.xiaomaiquan.manager.eventbus.SessionChangedEvent;
import com.evnotec.xiaomaiquan.moudle.meet.event.MeetScreenChangeEvent;
import com.evnotec.xiaomaiquan.moudle.meet.view.NetworkErrorView;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.NetworkChangedEvent;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.evnotec.xiaomaiquan.net.XmqRequest;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.NetworkUtils;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class MeetFragment extends BaseFragment implements NetworkErrorView.IRetryListener {

    private MeetRefreshRecycleView mRecycleView;
    private MeetRecycleViewAdapter mAdapter;
    private MeetDataSource mDataSource;
    private NetworkErrorView mErrorView;
    private FrameLayout mRootView;
    /**
     * Session user id seen last; a session change reloads only when the id differs from it.
     */
    private long mUserId;//用户变化状态通知；

    /**
     * Public so MeetDataSource can read the mode, page and user info; a uid above 0 means user
     * mode.
     */
    public long mUid;
    public int mPageIndex;//当前page
    public UGCUserInfo mUserInfo;
    public FrameLayout mBackBtn;
    public long mUgcid;
    private ArrayList<UGCData> mPulledUserDatas;
    private int mCurrentPos;
    /**
     * True between a real resume and its pause, so repeated lifecycle and visibility callbacks do
     * not resume or pause the current item twice.
     */
    private boolean mDelayResumed = false;

    public MeetFragment() {
    }

    public MeetFragment(long ugcid) {
        mUgcid = ugcid;
    }

    public MeetFragment(long uid, ArrayList<UGCData> pulledUserDatas, int currentPos, int pageIndex, UGCUserInfo userInfo) {
        mUid = uid;
        mPageIndex = pageIndex;
        mPulledUserDatas = pulledUserDatas;
        mCurrentPos = currentPos;
        mUserInfo = userInfo;
        // The pulled items are the caller's objects, so their user_info is replaced in place with
        // the given userInfo.
        updateUserInfo(pulledUserDatas);
    }

    private void updateUserInfo(ArrayList<UGCData> pulledUserDatas) {
        if (pulledUserDatas != null && pulledUserDatas.size() > 0) {
            for (UGCData data : pulledUserDatas) {
                data.user_info = mUserInfo;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Taken once here; onSessionChangedEvent compares against it.
        mUserId = SessionManager.getInstance().getSessionUserId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = new FrameLayout(getContext());
        mRootView.setBackgroundColor(Color.BLACK);
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mRecycleView = new MeetRefreshRecycleView(getContext());
        mAdapter = new MeetRecycleViewAdapter(this);
        mRecycleView.setAdapter(mAdapter);

        mDataSource = new MeetDataSource(this);
        mDataSource.setAdpter(mAdapter);
        mRecycleView.setRefreshAndMoreListener(mDataSource);
        // The data source also listens for snaps, which it uses to preload the next page.
        mRecycleView.setSnapListener(mDataSource);
        mRootView.addView(mRecycleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 加入遮罩
        ImageView mask = new ImageView(getContext());
        mask.setBackgroundResource(R.mipmap.meet_top_mask);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Added after the recycler so it draws over the top of it.
        params.gravity = Gravity.TOP;
        mRootView.addView(mask, params);

        // Connectivity is checked only here; offline, no request is made and the error view stays
        // until retry or, in the general feed, a network-changed event.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (mUgcid > 0) {
                // Single-item mode shows just that item, so pulling to refresh or load more is
                // turned off.
                mRecycleView.setEnableLoadMore(false);
                mRecycleView.setEnableRefresh(false);

                Map<String, Object> params1 = new HashMap<>();
                params1.put("ugc_id", mUgcid);
                XmqRequest.getInstance().request("Ugc", "detail", params1, LikeUgcData.class)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new RequestListener<LikeUgcData>() {

                            @Override
                            protected void _onNext(LikeUgcData ugcList) {
                                // The item goes straight to the adapter, not through the data
                                // source's list; nothing is shown for a null reply.
                                if (ugcList != null && ugcList.ugc_data != null) {
                                    ArrayList<UGCData> arrayList = new ArrayList<>();
                                    arrayList.add(ugcList.ugc_data);
                                    mAdapter.syncDatas(arrayList);
                                }
                            }

                            @Override
                            protected void _onError(ApiException ex) {
                                super._onError(ex);
                            }
                        });
            } else {
                // Pulled user items are appended to the data source, shown from mCurrentPos, and
                // refresh is turned off so page 1 cannot replace them; load more still continues
                // from mPageIndex.
                if (mPulledUserDatas != null && mPulledUserDatas.size() > 0) {
                    mDataSource.syncDatas(mPulledUserDatas);
                    mRecycleView.scrollToPosition(mCurrentPos);
                    mAdapter.setFirstItem(mCurrentPos);
                    mRecycleView.setEnableRefresh(false);
                } else {
                    // Without pulled items, a refresh is started at once.
                    mRecycleView.autoRefresh();
                }
            }
        } else {
            mErrorView = new NetworkErrorView(getContext(), this);
            mRootView.addView(mErrorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Only the user and single-item modes get a back button; tapping it pops the back stack.
        if (mUid > 0 || mUgcid > 0){
            mBackBtn = new FrameLayout(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            mRootView.addView(mBackBtn, layoutParams);

            ImageView imageView = new ImageView(getContext());
            // A 16 dp icon with 15 dp margins except 12 dp on top, inside a wrap-content frame
            // that serves as the tap area.
            int backBtnSize = DensityUtils.dp2px(16);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(backBtnSize, backBtnSize);
            layoutParams1.rightMargin = DensityUtils.dp2px(15);
            layoutParams1.leftMargin = DensityUtils.dp2px(15);
            layoutParams1.bottomMargin = DensityUtils.dp2px(15);
            layoutParams1.topMargin = DensityUtils.dp2px(12);
            imageView.setImageResource(R.mipmap.icon_back_white);
            mBackBtn.addView(imageView, layoutParams1);

            StatusBarUtil.setMarginSmart(getContext(), imageView);

        }
        return mRootView;
    }


    public void refresh(){
        // An attached error view is removed, one already detached is only hidden, and none at all
        // is skipped, before the recycler refreshes.
        if (mRootView.indexOfChild(mErrorView) != -1) {
            mRootView.removeView(mErrorView);
        } else {
            if (mErrorView != null) {
                mErrorView.setVisibility(View.GONE);
            }
        }

        if (mRecycleView != null) {
            mRecycleView.autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onSessionChangedEvent(SessionChangedEvent event) {
        long userId = SessionManager.getInstance().getSessionUserId();
        // Reloads only when the logged-in user really changed, not on every session event.
        if (userId != mUserId) {
            mUserId = userId;
           refresh();
        }
    }

    /**
     * Called by the data source when a refresh fails with no items shown; each call adds a new
     * error view and mErrorView keeps the newest.
     */
    public void onNetworkError() {
        mErrorView = new NetworkErrorView(getContext(), MeetFragment.this);
        mRootView.addView(mErrorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onNetworkChanged(NetworkChangedEvent event) {
        // Acts only while an error view is attached and the network is back; only the general feed
        // removes it and reloads by itself, the other modes keep it for retry.
        if (mRootView.indexOfChild(mErrorView) != -1 && event.isAvailable && mUgcid == 0 && mUid == 0) {
            mRootView.removeView(mErrorView);
            if (mRecycleView != null) {
                mRecycleView.autoRefresh();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMeetOptionChanged(MeetScreenChangeEvent event) {
        // Any screen option change reloads the feed.
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDeleteUgc(DeleteUgcEvent event) {
        if (event.ugcdata != null) {
            // 0 means the list is now empty or the item was not in it; either way a user or
            // single-item screen leaves.
            int datasize = mDataSource.deleteUgc(event.ugcdata);
            if (datasize == 0 && (mUid > 0 || mUgcid > 0)) {
                //删除作品列表为空时，退出当前Fragment
                getFragmentManager().popBackStack();
            }
        }
    }

    private void requestDelayPause() {
        // Pauses only if a resume went through, then clears the flag so the next resume can run.
        if (mRecycleView != null && mDelayResumed) {
            mDelayResumed = false;
            Timber.v("real call pauseCurrentItem");
            mRecycleView.pauseCurrentItem();
        }
    }

    private void requestDelayResume() {
        // All three visibility checks must hold, and no earlier resume may still be unpaired.
        if (isResumed() && getUserVisibleHint() && !isHidden() && mRecycleView != null && !mDelayResumed) {
            mDelayResumed = true;
            Timber.v("real call resumeCurrentItem");
            mRecycleView.resumeCurrentItem();
        }
    }

    /**
     * Same visibility test as requestDelayResume, without the pairing flag.
     */
    public boolean isRealResumed() {
        return isResumed() && getUserVisibleHint() && !isHidden();
    }

    @Override
    public void onPause() {
        super.onPause();
        KQLog.d("MeetDebug", "MeetFragment onPause");
        requestDelayPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        KQLog.d("MeetDebug", "MeetFragment onResume");
        requestDelayResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mRecycleView is set only in onCreateView, so this relies on the view having been
        // created.
        mRecycleView.destroy();
        // Players preloaded for items that were never shown.
        VideoPlayerManager.getInstance().releasePreloaded();
        AudioPlayerManager.getInstance().releasePreloaded();
        KQLog.d("MeetDebug", "MeetFragment onDestroy");
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses and showing resumes, each subject to the pairing in the request methods.
        if (hidden) {
            requestDelayPause();
        } else {
            requestDelayResume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hint changes drive the same pause and resume.
        if (isVisibleToUser) {
            requestDelayResume();
        } else {
            requestDelayPause();
        }
    }

    @Override
    public void retry() {
        // Called by the error view's retry; reloads the same way as a session or option change.
        refresh();
    }


}
