/*
 * Hosts a swipeable card stack of user posts: the card layout manager and touch helper feed swipe
 * results into like or dislike calls, while the like and dislike buttons fake a swipe so that both
 * paths end in the same onSwiped handler. Meet2Presenter loads pages into the adapter through
 * Meet2View, and EventBus events for session, filter option and network changes trigger reloads or
 * retries. The fields likeCount and meetItemTouchHelper are shared between the button handlers and
 * the swipe listener: a button sets them, and onSwiped consumes and resets them.
 */
package com.evnotec.xiaomaiquan.moudle.meet2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.dynamic.page.UnionTypeStatusPageView;
import com.idonans.lang.util.IOUtil;
import com.idonans.lang.util.ViewUtil;
import com.idonans.uniontype.Host;
import com.idonans.uniontype.UnionTypeAdapter;
import com.idonans.uniontype.UnionTypeItemObject;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.MainActivity;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.TopActivity;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.common.microlifecycle.MicroLifecycleComponentManager;
import com.evnotec.xiaomaiquan.common.microlifecycle.MicroLifecycleComponentManagerHost;
import com.evnotec.xiaomaiquan.common.microlifecycle.TopVisibleRecyclerViewMicroLifecycleComponentManager;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleTitleContentConfirmDialog;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.UnionTypeAppImplMapper;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.SimpleUgcViewHolder;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.UgcLoadFailLargeViewHolder;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.UgcLoadingLargeViewHolder;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.UgcNoMoreDataLargeViewHolder;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.manager.eventbus.SessionChangedEvent;
import com.evnotec.xiaomaiquan.moudle.meet.event.MeetScreenChangeEvent;
import com.evnotec.xiaomaiquan.moudle.meet.view.layoutmanager.MeetItemTouchHelper;
import com.evnotec.xiaomaiquan.moudle.meet.view.layoutmanager.OnCardSwipeListener;
import com.evnotec.xiaomaiquan.moudle.meet.view.layoutmanager.TanLayoutManager;
import com.evnotec.xiaomaiquan.moudle.meet.view.layoutmanager.TanTouchCallBack;
import com.evnotec.xiaomaiquan.moudle.meet.view.likeanimation.MutualLikeDialog;
import com.evnotec.xiaomaiquan.moudle.meet.view.likeanimation.UgcLikeAnimationView;
import com.evnotec.xiaomaiquan.moudle.meet.view.likebutton.LikeButtonView;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.NetworkChangedEvent;
import com.evnotec.xiaomaiquan.utils.GestureUtils;
import com.evnotec.xiaomaiquan.utils.TipUtil;
import com.evnotec.xiaomaiquan.utils.VibratorUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class Meet2Fragment extends Fragment {

    /**
     * Read once when the class loads; it gates the extra swipe logging in onSwiped.
     */
    private static final boolean DEBUG = Debug.isDebug();

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.like_or_dislike_bt)
    LikeButtonView likeOrDislikeBt;
    @BindView(R.id.like_animation_view)
    UgcLikeAnimationView mUgcLikeAnimationView;
    /**
     * Created in onViewCreated and closed in both onDestroyView and onDestroy; it is null outside
     * that window, and the adapter hands it to view holders.
     */
    private MicroLifecycleComponentManager mMicroLifecycleComponentManager;
    private Meet2Presenter mPresenter;
    private Meet2View mView;
    /**
     * The user id as of the last check, so session events reload only when the logged-in user
     * really changes.
     */
    private long mSessionUserId;
    private MeetItemTouchHelper meetItemTouchHelper;
    /**
     * Like count sent with the next right swipe. Button taps and each finished swipe set it back
     * to 1; a long press replaces it with the count from the animation view.
     */
    private int likeCount = 1;

    public static Meet2Fragment newInstance() {
        Bundle args = new Bundle();
        Meet2Fragment fragment = new Meet2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration is guarded; it
        // is undone in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mSessionUserId = SessionManager.getInstance().getSessionUserId();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.module_meet2_fragment, container, false);
        // Without a parent, inflate leaves the root with no layout params, so full-size params are
        // set by hand.
        if (container == null) { // 直接从 add view 多半会使用.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Fills the three @BindView fields; everything below depends on them being non-null.
        ButterKnife.bind(this, view);

        // With no item animator, removals after a swipe are not animated by RecyclerView on top of
        // the card layout's own movement.
        mRecyclerView.setItemAnimator(null);

        TanLayoutManager layoutManager = new TanLayoutManager();
        // Runs after each layout pass, so the like/dislike buttons follow the number of cards on
        // screen.
        layoutManager.setOnLayoutChildrenListener(new TanLayoutManager.OnLayoutChildrenListener() {
            @Override
            public void onLayoutChildren() {
                showLikeAndDisLikeButton();
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        // Ties item-level lifecycles to the fragment lifecycle and to which item is top and
        // visible in this RecyclerView.
        mMicroLifecycleComponentManager = new TopVisibleRecyclerViewMicroLifecycleComponentManager(mRecyclerView, getLifecycle());

        final UnionTypeAdapter adapter = new UnionTypeAdapterImpl();
        adapter.setHost(Host.Factory.create(this, mRecyclerView, adapter));
        // Maps the negative status item types to the large status view holders: -1002 and -1003
        // share the load-fail holder, and -1004 and -1005 share the local no-more-data holder,
        // which adds a retry click.
        adapter.setUnionTypeMapper(new UnionTypeAppImplMapper() {
            {
                put(-1000, UgcLoadingLargeViewHolder::new);
                put(-1002, UgcLoadFailLargeViewHolder::new);
                put(-1003, UgcLoadFailLargeViewHolder::new);
                put(-1004, host -> new LocalUgcNoMoreDataLargeViewHolder(host));
                put(-1005, host -> new LocalUgcNoMoreDataLargeViewHolder(host));
            }
        });

        mView = new Meet2View(adapter);

        // A presenter left over from an earlier view is aborted before a new one is built, so its
        // pending results do not reach a stale view.
        clearPresenter();

        mPresenter = new Meet2Presenter(mView);
        mView.setPresenter(mPresenter);

        TanTouchCallBack callback = new TanTouchCallBack();
        callback.setOnCardSwipeListener(new OnCardSwipeListener() {
            @Override
            public void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction) {
                if (viewHolder instanceof SimpleUgcViewHolder) {
                    ((SimpleUgcViewHolder) viewHolder).getSimpleUgcView().startLikeAnimation(ratio);
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, final int removedPosition, int layoutPosition) {
                // Debug-only logging. It sits in a try block because the cast fails for items that
                // are not DataObject<UgcInfo>, such as status items.
                if (DEBUG) {
                    try {
                        UnionTypeItemObject typeItemObject = adapter.getItem(removedPosition);
                        UgcInfo ugcInfo = ((DataObject<UgcInfo>) typeItemObject.itemObject).object;
                        Timber.v("remove position:%s, username:%s", removedPosition, ugcInfo.userInfo.username);
                    } catch (Throwable throwable) {
                        Timber.e(throwable);
                    }
                }

                if (viewHolder instanceof SimpleUgcViewHolder) {
                    ((SimpleUgcViewHolder) viewHolder).getSimpleUgcView().resetLikeView();
                }
                // Ratings are sent only for a logged-in user. A layoutPosition of 4 counts as a
                // like and carries likeCount; any other value is sent as a dislike. The item is
                // read before removeItem, while removedPosition still points at it.
                if (SessionManager.getInstance().isLogin()) {
                    if (4 == layoutPosition) {
                        UgcInfo ugcInfo = ((DataObject<UgcInfo>) adapter.getItem(removedPosition).itemObject).object;
                        likeSubmit(likeCount, ugcInfo);
                    } else {
                        UgcInfo ugcInfo = ((DataObject<UgcInfo>) adapter.getItem(removedPosition).itemObject).object;
                        disLikeSubmit(ugcInfo);
                    }
                }

                adapter.removeItem(removedPosition);
                // A single remaining item leaves no card to rate, so the buttons are hidden;
                // showLikeAndDisLikeButton can show them again on the next layout.
                if (adapter.getItemCount() <= 1) {
                    likeOrDislikeBt.setVisibility(View.GONE);
                }

                // Resets the per-swipe state that the button handlers set before they fake a
                // swipe.
                likeCount = 1;
                meetItemTouchHelper.setTouchOnce(false);
            }
        });

        // The helper must exist before any swipe, because onSwiped and the button handlers call
        // setTouchOnce on it.
        meetItemTouchHelper = new MeetItemTouchHelper(callback);
        meetItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(adapter);

        // The first load starts only after the adapter and touch helper are attached, so the
        // loaded items land in a wired list.
        mPresenter.requestInit();

        likeOrDislikeBt.setOnLikeOrDislikeClickListener(new LikeButtonView.OnLikeOrDislikeClickListener() {
            @Override
            public void onLikeClick() {
                likeCount = 1;
                // Marks the next swipe as button-driven before GestureUtils plays a right swipe on
                // the list; onSwiped then submits a like with count 1 and clears the mark.
                meetItemTouchHelper.setTouchOnce(true);
                VibratorUtil.vibrate(30);
                GestureUtils.setMoveToRight(mRecyclerView);
            }

            @Override
            public void onLikeLongClickUp() {
                // The listener is set before cancle(), so a count reported when the animation
                // stops reaches likeCount and then triggers the right swipe that submits it.
                mUgcLikeAnimationView.setOnLikeCountListener(new UgcLikeAnimationView.OnLikeCountListener() {
                    @Override
                    public void onLikeCount(int count) {
                        likeCount = count;
                        meetItemTouchHelper.setTouchOnce(true);
                        GestureUtils.setMoveToRight(mRecyclerView);
                    }
                });

                mUgcLikeAnimationView.cancle();
            }

            @Override
            public void onLikeLongClickStart() {
                int[] location = new int[2];
                likeOrDislikeBt.getLikeBt().getLocationOnScreen(location);
                // The animation starts at the horizontal center of the like button's top edge, in
                // screen coordinates. For example, a button at x=100 with width 80 gives X=140.
                float X = location[0] + likeOrDislikeBt.getLikeBt().getWidth() / 2F;
                float Y = location[1];
                mUgcLikeAnimationView.initAnimation(X, Y, 50);

                mUgcLikeAnimationView.start();
            }

            @Override
            public void onDislikeClick() {
                // Unlike a like, this leaves likeCount alone, because onSwiped sends no count for
                // a dislike.
                meetItemTouchHelper.setTouchOnce(true);
                GestureUtils.setMoveToLeft(mRecyclerView);
            }
        });
    }

    public void refresh() {
        // mPresenter is null after onDestroyView or onDestroy, and then the call does nothing.
        if (mPresenter != null) {
            mPresenter.requestInit(true);
        }
    }

    private void showLikeAndDisLikeButton() {
        // Called from each layout pass. With zero or one child view there is no card to rate;
        // setVisibilityIfChanged skips writes when the state is already right.
        if (mRecyclerView.getChildCount() <= 1) {
            ViewUtil.setVisibilityIfChanged(likeOrDislikeBt, View.GONE);
        } else {
            ViewUtil.setVisibilityIfChanged(likeOrDislikeBt, View.VISIBLE);
        }
    }

    private void clearPresenter() {
        // The null check makes repeated calls, as from onDestroyView and then onDestroy, do
        // nothing.
        if (mPresenter != null) {
            mPresenter.setAbort();
            mPresenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        clearPresenter();
        // The view-tied manager is closed with the view and cleared, so the adapter host returns
        // null afterwards.
        IOUtil.closeQuietly(mMicroLifecycleComponentManager);
        mMicroLifecycleComponentManager = null;
    }

    @Override
    public void onDestroy() {
        // Repeats the view cleanup in case onDestroyView left anything behind, then drops the
        // EventBus registration from onCreate.
        super.onDestroy();

        clearPresenter();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        IOUtil.closeQuietly(mMicroLifecycleComponentManager);
        mMicroLifecycleComponentManager = null;
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread, so the handler never runs inside the
     * poster's call stack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onSessionChangedEvent(SessionChangedEvent event) {
        long sessionUserId = SessionManager.getInstance().getSessionUserId();
        // Only a different user id forces a reload. For example, logging in from id 0 to id 42
        // reloads the list, while a repeat event with the same id does nothing.
        if (sessionUserId != mSessionUserId) {
            mSessionUserId = sessionUserId;
            if (mPresenter != null) {
                mPresenter.requestInit(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMeetOptionChanged(MeetScreenChangeEvent event) {
        if (mPresenter != null) {
            mPresenter.requestInit(true);
        }
    }

    public void refreshMeetOption(int option) {
        // Hands the option to the presenter, which saves it on the server before it fetches the
        // first page again.
        mPresenter.requestInit(option);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onNetworkChanged(NetworkChangedEvent event) {
        // Only the network coming back matters; the presenter then re-runs its last empty or
        // failed load, if it kept one.
        if (event.isAvailable) {
            if (mPresenter != null) {
                mPresenter.requestLastRetry();
            }
        }
    }

    class Meet2View extends UnionTypeStatusPageView {

        public Meet2View(@NonNull UnionTypeAdapter adapter) {
            super(adapter, true);
        }
    }

    /**
     * Exposes the fragment's micro-lifecycle manager to view holders through the adapter, and
     * returns null once the view is destroyed.
     */
    private class UnionTypeAdapterImpl extends UnionTypeAdapter implements MicroLifecycleComponentManagerHost {

        @Override
        public MicroLifecycleComponentManager getMicroLifecycleComponentManager() {
            return mMicroLifecycleComponentManager;
        }

    }

    /**
     * Set by the confirm dialog's show and dismiss callbacks, so a second 2009 error does not
     * stack another dialog on the first.
     */
    boolean isPublishTipDialogShow = false;

    private void likeSubmit(int likeCount, UgcInfo ugcInfo) {
        // firstOrError makes the call a single result. The request runs on the IO scheduler and
        // its result arrives on the main thread.
        CommonHttpApi.likeUgc(likeCount, ugcInfo).firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    // On success the shared UgcInfo is updated in place to mark the like and clear
                    // the blacklist flag.
                    if (ugcInfo.userInfo != null) {
                        ugcInfo.userInfo.hasNice = 1;
                        ugcInfo.userInfo.inMineBlackList = 0;
                    }
                }, e -> {
                    ApiException apiException = TipUtil.findApiException(e);
                    // Errors that carry no ApiException are dropped without any tip.
                    if (apiException != null) {
                        // Feedback for this code is a longer vibration and the mutual-like dialog,
                        // shown only while the fragment still has an activity.
                        if (apiException.getCode() == 3001) { // 触发喜欢成为好友
                            VibratorUtil.vibrate(100);

                            FragmentActivity activity = getActivity();
                            if (activity != null && ugcInfo.userInfo != null) {
                                MutualLikeDialog mutualLikeDialog = new MutualLikeDialog(activity, ugcInfo.userInfo);
                                mutualLikeDialog.show();
                            }
                        } else if (apiException.getCode() == 2009) {
                            Activity activity = getActivity();
                            // The dialog needs an activity, a resumed fragment and no dialog
                            // already showing; it is attached to the activity's content view.
                            if (activity != null && isResumed() && !isPublishTipDialogShow) {
                                SimpleTitleContentConfirmDialog alertDialog = new SimpleTitleContentConfirmDialog(activity, (ViewGroup) activity.findViewById(android.R.id.content),
                                        "提示", apiException.getMessage(), "再看看", "发布扩聊");

                                // The listener is registered before show() so that the show
                                // callback can set the flag.
                                alertDialog.setOnDismissListener(new SimpleTitleContentConfirmDialog.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        isPublishTipDialogShow = false;
                                    }

                                    @Override
                                    public void onShow() {
                                        isPublishTipDialogShow = true;
                                    }
                                });
                                alertDialog.show();

                                alertDialog.setOnBtnRightClickListener(() -> {
                                    // The button acts on whatever activity is on top now, not on
                                    // this fragment's activity. A MainActivity on top is asked to
                                    // open publishing directly; any other activity starts
                                    // MainActivity with CLEAR_TOP and SINGLE_TOP and an extra
                                    // asking it to do the same.
                                    Activity activity2 = TopActivity.getInstance().get();
                                    if (activity2 instanceof MainActivity) {
                                        ((MainActivity) activity2).invokePublishPerformClickLoop();
                                    } else if (activity2 != null) {
                                        Intent intent = new Intent(activity2, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("invoke_publish_action_20190717", true);
                                        activity2.startActivity(intent);
                                    }
                                });
                            }
                        } else {
                            TipUtil.showNetworkOrServerError(e);
                        }
                    }
                });
    }

    private void disLikeSubmit(UgcInfo ugcInfo) {
        // Sends the dislike and ignores the result; nothing in the UI waits on it.
        CommonHttpApi.dislikeUgc(ugcInfo).firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                });
    }

    private class LocalUgcNoMoreDataLargeViewHolder extends UgcNoMoreDataLargeViewHolder {

        public LocalUgcNoMoreDataLargeViewHolder(@NonNull Host host) {
            super(host);
        }

        @Override
        public void onBind(int position, Object itemObject) {
            // The retry view is looked up on each bind. If the layout has no such view, the bind
            // does nothing; otherwise a click forces a full reload through refresh().
            View retry = itemView.findViewById(R.id.retry);
            if (retry != null) {
                ViewUtil.onClick(retry, v -> refresh());
            }
        }
    }


}
