/*
 * Shows the liked-me users in a two-column grid, sets a fixed top bar title, wires the back
 * button, and opens a user's profile when an item holding a UserInfo is tapped. Page loading is
 * delegated to the LikeMeFragmentPresenter returned by newRefreshPagePresenterInstance.
 * createEmptyDefaultView returns the view inflated from empty_view_none_of_likeme.
 * getSimpleCustomLayout names fragment_like_me as this page's layout.
 */
package com.evnotec.xiaomaiquan.moudle.likeme;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.common.uniontype.app.refreshpage.RefreshPageFragment;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileActivity;
import com.evnotec.xiaomaiquan.utils.FragmentUtil;

import timber.log.Timber;

public class LikeMeFragment extends RefreshPageFragment<LikeMeFragmentPresenter> {

    /**
     * Read once when the class loads; only gates the verbose click log below.
     */
    private static final boolean DEBUG = Debug.isDebug();

    @BindView(R.id.top_bar_back)
    View mTopBarBack;
    @BindView(R.id.top_bar_title)
    TextView mTopBarTitle;

    @Override
    protected RecyclerView.LayoutManager createRecyclerViewLayoutManager(Context context) {
        // Two spans match the presenter's column count of 2, which pads rows with filler items so
        // that each new day starts in the first cell.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        // DefaultSpanSizeLookup gives every item one span, so each item, filler included, takes
        // exactly one of the two cells.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.DefaultSpanSizeLookup());
        return layoutManager;
    }

    @Override
    protected void onViewCreatedCustomConfig(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreatedCustomConfig(view, savedInstanceState);
        // Must run before mTopBarTitle and mTopBarBack are used below, since it fills those
        // @BindView fields through LikeMeFragment_ViewBinding.
        ButterKnife.bind(this, view);

        mTopBarTitle.setText("喜欢我");
        // The back button hands off to the host activity's back handling instead of closing the
        // fragment itself.
        ViewUtil.onClick(mTopBarBack, v -> FragmentUtil.requestActivityOnBackPressed(this));

        // Taps on null items, on items without a data object, and on the presenter's filler items,
        // whose data object wraps a bare Object, all return early through the checks below.
        mUnionTypeAdapter.setOnItemClickListener((adapter1, view1, position) -> {
            if (DEBUG) {
                Timber.v("mDataAdapter onItemClick position:%s", position);
            }
            UnionTypeDataObject unionTypeDataObject = (UnionTypeDataObject) mUnionTypeAdapter.getItem(position);
            if (unionTypeDataObject == null) {
                return;
            }

            if (unionTypeDataObject.dataObject == null) {
                return;
            }

            if (!(unionTypeDataObject.dataObject.object instanceof UserInfo)) {
                return;
            }

            UserInfo userInfo = (UserInfo) unionTypeDataObject.dataObject.object;

            // The click can arrive while the fragment has no activity, in which case nothing is
            // opened.
            FragmentActivity activity = getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }

            UserProfileActivity.start(activity, userInfo.userId);
        });
    }

    @Override
    protected LikeMeFragmentPresenter newRefreshPagePresenterInstance() {
        return new LikeMeFragmentPresenter(this);
    }

    @NonNull
    @Override
    protected View createEmptyDefaultView() {
        // The parent only lets inflate work out layout params; with attachToRoot false the
        // inflated root itself is returned, not attached to it.
        FrameLayout parent = new FrameLayout(ContextUtil.getContext());
        return getLayoutInflater().inflate(R.layout.empty_view_none_of_likeme, parent, false);
    }

    @Override
    protected int getSimpleCustomLayout() {
        return R.layout.fragment_like_me;
    }


}
