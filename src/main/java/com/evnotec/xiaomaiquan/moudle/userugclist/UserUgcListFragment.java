/*
 * Shows a vertically paged list of one user's ugc items, or a single ugc item, with each item
 * snapping into place as a page. The factory methods store the mode and ids in the fragment
 * arguments, and onCreate reads them back. onViewCreated builds the adapter, a UserUgcListView and
 * a UserUgcListPresenter, then starts loading, passing along any item list handed over in memory.
 * The inner view exposes the fragment's ids and its recycler view to the presenter. A
 * DeleteUgcEvent subscription, registered in onCreate and removed in onDestroy, closes the page
 * when a deletion leaves it empty. The presenter and the micro-lifecycle manager are released in
 * both onDestroyView and onDestroy.
 */
package com.evnotec.xiaomaiquan.moudle.userugclist;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.dynamic.page.UnionTypeStatusPageView;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.IOUtil;
import com.idonans.lang.util.ViewUtil;
import com.idonans.uniontype.Host;
import com.idonans.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.common.microlifecycle.CenterRecyclerViewMicroLifecycleComponentManager;
import com.evnotec.xiaomaiquan.common.microlifecycle.MicroLifecycleComponentManager;
import com.evnotec.xiaomaiquan.common.microlifecycle.MicroLifecycleComponentManagerHost;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.UnionTypeAppImplMapper;
import com.evnotec.xiaomaiquan.manager.eventbus.DeleteUgcEvent;
import com.evnotec.xiaomaiquan.utils.FragmentUtil;
import com.evnotec.xiaomaiquan.utils.TipUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class UserUgcListFragment extends Fragment {

    private static final boolean DEBUG = Debug.isDebug();

    /**
     * Single-item mode sets the mode flag and the ugc id but stores no user id, so mTargetUserId
     * falls back to -1 in onCreate.
     */
    public static UserUgcListFragment newInstanceOfTargetUgc(long ugcId) {
        Bundle args = new Bundle();
        args.putBoolean("type_boolean_20190929", true);
        args.putLong("id_long_20190929", ugcId);

        UserUgcListFragment fragment = new UserUgcListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static UserUgcListFragment newInstance(long targetUserId) {
        return newInstance(targetUserId, null, 0, 0);
    }

    /**
     * The items go into an in-memory field rather than the Bundle. If the fragment is recreated
     * from saved state, mUnsafePayload is null, and the presenter falls back to a network load.
     * When items is null, no payload is made and the same network load happens.
     */
    public static UserUgcListFragment newInstance(long targetUserId, List<UgcInfo> items, int pageNo, int position) {
        Bundle args = new Bundle();
        args.putLong("user_id_20190619", targetUserId);

        UnsafePayload payload = null;
        if (items != null) {
            payload = new UnsafePayload();
            payload.items = items;
            payload.pageNo = pageNo;
            payload.position = position;
        }

        UserUgcListFragment fragment = new UserUgcListFragment();
        fragment.setArguments(args);
        fragment.mUnsafePayload = payload;
        return fragment;
    }

    /**
     * Set only by the factory method and never cleared, so a view recreated while this fragment
     * lives starts again from the same items and position.
     */
    @Nullable
    private UnsafePayload mUnsafePayload;

    @BindView(R.id.top_bar_back)
    View mTopBarBack;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private UserUgcListView mView;
    private UserUgcListPresenter mPresenter;
    private MicroLifecycleComponentManager mMicroLifecycleComponentManager;

    private boolean mTargetUgc;
    private long mTargetUgcId;
    private long mTargetUserId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments leave list mode with ids of -1. A missing Bundle leaves the fields
            // at false and 0.
            mTargetUgc = args.getBoolean("type_boolean_20190929", false);
            mTargetUgcId = args.getLong("id_long_20190929", -1L);
            mTargetUserId = args.getLong("user_id_20190619", -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.module_user_ugc_list_fragment, container, false);
        if (container == null) {
            // 作为 activity 的根布局
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        // Asks for window insets to be dispatched to the newly created hierarchy.
        ViewCompat.requestApplyInsets(view);

        ViewUtil.onClick(mTopBarBack, v -> {
            Activity activity = getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }

            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager == null) {
                Timber.e("fragment manager is null");
                return;
            }

            // onBackPressed may pop the fragment back stack, and FragmentManager rejects that once
            // state is saved, so the click is dropped instead.
            if (fragmentManager.isStateSaved()) {
                Timber.e("fragment manager is already state saved");
                return;
            }
            activity.onBackPressed();
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        // The snap helper makes each list item a page, and its extra listener re-aligns the
        // current page after scrolls that move nothing.
        new FixPagerSnapHelper().attachToRecyclerView(mRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        // The manager is built from the recycler view and this fragment's lifecycle. The adapter
        // exposes it to item views through MicroLifecycleComponentManagerHost.
        mMicroLifecycleComponentManager = new CenterRecyclerViewMicroLifecycleComponentManager(mRecyclerView, getLifecycle());

        UnionTypeAdapterImpl adapter = new UnionTypeAdapterImpl();
        adapter.setHost(Host.Factory.create(this, mRecyclerView, adapter));
        adapter.setUnionTypeMapper(new UnionTypeAppImplMapper());

        mView = new UserUgcListView(adapter);
        // Aborts any presenter left from an earlier view before a new one is bound to the new
        // adapter.
        clearPresenter();
        mPresenter = new UserUgcListPresenter(mView);
        mView.setPresenter(mPresenter);
        mRecyclerView.setAdapter(adapter);

        // With a payload, the presenter shows those items directly and scrolls to the saved
        // position; otherwise it loads from the network.
        mPresenter.requestInit(mUnsafePayload);
    }

    /**
     * PagerSnapHelper snaps only after a fling or a drag settles. RecyclerView also calls
     * onScrolled with dx and dy both 0 when a layout changes the visible range, and this subclass
     * uses that callback to snap the view that is nearest alignment.
     */
    private class FixPagerSnapHelper extends PagerSnapHelper {

        @Nullable
        private RecyclerView mRecyclerView;

        private final RecyclerView.OnScrollListener mFixScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (DEBUG) {
                    Timber.v("onScrollStateChanged scrollState:%s, newState:%s", recyclerView.getScrollState(), newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (DEBUG) {
                    Timber.v("onScrolled dx:%s, dy:%s, scrollState:%s", dx, dy, recyclerView.getScrollState());
                }

                // Only a zero-delta callback while idle triggers the fix, so snaps in the middle
                // of a scroll are left to the base class. For example, if a layout leaves a page
                // 120 px off, the fix calls smoothScrollBy(0, 120).
                if (dx == 0 && dy == 0 && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    fixSnapToTargetExistingView();
                }
            }
        };

        @Override
        public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
            // super runs first, so its IllegalStateException, thrown when the recycler view
            // already has a fling listener, happens before any listener is moved. The scroll
            // listener is then moved from the old recycler view to the new one, and passing null
            // just detaches it.
            super.attachToRecyclerView(recyclerView);
            if (mRecyclerView != null) {
                mRecyclerView.removeOnScrollListener(mFixScrollListener);
            }
            mRecyclerView = recyclerView;
            if (mRecyclerView != null) {
                mRecyclerView.addOnScrollListener(mFixScrollListener);
            }
        }

        private void fixSnapToTargetExistingView() {
            RecyclerView recyclerView = mRecyclerView;
            if (recyclerView == null) {
                return;
            }

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }

            View snapView = findSnapView(layoutManager);
            if (snapView == null) {
                return;
            }

            int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, snapView);
            // A zero distance means the page is already aligned; skipping it keeps an aligned page
            // from starting another scroll.
            if (snapDistance != null && (snapDistance[0] != 0 || snapDistance[1] != 0)) {
                recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
            }
        }
    }

    /**
     * Can be called repeatedly: after the first call, mPresenter is null and later calls do
     * nothing.
     */
    private void clearPresenter() {
        if (mPresenter != null) {
            mPresenter.setAbort();
            mPresenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearPresenter();
        // onDestroy repeats this release; by then, after onDestroyView, both fields are already
        // null.
        IOUtil.closeQuietly(mMicroLifecycleComponentManager);
        mMicroLifecycleComponentManager = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        clearPresenter();
        IOUtil.closeQuietly(mMicroLifecycleComponentManager);
        mMicroLifecycleComponentManager = null;
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread, and postUi defers the check by one more UI
     * message. The page closes itself only if it is resumed and the deletion left it with no
     * content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDeleteUgc(DeleteUgcEvent event) {
        Threads.postUi(() -> {
            if (!isResumed()) {
                return;
            }
            UserUgcListView view = mView;
            if (view == null) {
                return;
            }

            if (!view.hasPageContent()) {
                FragmentUtil.requestActivityOnBackPressed(this);
            }
        });
    }

    /**
     * As an inner class, it reads the fragment's fields each time it is asked, so the presenter
     * always sees the values set in onCreate.
     */
    class UserUgcListView extends UnionTypeStatusPageView {
        public UserUgcListView(@NonNull UnionTypeAdapter adapter) {
            super(adapter);
        }

        @Override
        public void onInitDataLoadFail(@NonNull Throwable error) {
            super.onInitDataLoadFail(error);
            TipUtil.showNetworkOrServerError(error);
        }

        public boolean isTargetUgc() {
            return mTargetUgc;
        }

        public long getTargetUgcId() {
            return mTargetUgcId;
        }

        public long getTargetUserId() {
            return mTargetUserId;
        }

        /**
         * Used by the presenter to restore the position of in-memory items. It does nothing when
         * there is no recycler view.
         */
        public void scrollToPosition(int position) {
            RecyclerView recyclerView = mRecyclerView;
            if (recyclerView != null) {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    /**
     * Returns the fragment's current manager, which is null after onDestroyView has released it.
     */
    private class UnionTypeAdapterImpl extends UnionTypeAdapter implements MicroLifecycleComponentManagerHost {

        @Nullable
        @Override
        public MicroLifecycleComponentManager getMicroLifecycleComponentManager() {
            return mMicroLifecycleComponentManager;
        }
    }

    /**
     * Carries items, their page number and the scroll position only in memory, so it does not
     * survive fragment recreation.
     */
    static class UnsafePayload {
        List<UgcInfo> items;
        int pageNo;
        int position;
    }
}
