/*
 * Adds page-by-page snapping to a refreshable RecyclerView and forwards page changes to the
 * adapter and the visible page. On each snap to a new position it preloads the following post,
 * activates the holder of the layout manager's first child and notifies an optional listener.
 * destroy, resumeCurrentItem and pauseCurrentItem act on that same first child, which all these
 * methods treat as the current page.
 */
package com.evnotec.xiaomaiquan.moudle.meet;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.evnotec.xiaomaiquan.common.KQPageSnapHelper;
import com.evnotec.xiaomaiquan.common.SmartRefreshRecycleView;

public class MeetRefreshRecycleView extends SmartRefreshRecycleView implements GravitySnapHelper.SnapListener{

    private KQPageSnapHelper mPageHelper;
    /**
     * -1 means no page yet, so the first snap counts as a change, even a snap to position 0.
     */
    private int mCurrentItem = -1;
    private GravitySnapHelper.SnapListener mSnapListener;

    public MeetRefreshRecycleView(Context context) {
        super(context);
        // This view is passed as the snap listener, so each settled page reaches onSnap below.
        mPageHelper = new KQPageSnapHelper(Gravity.END, false, this);
        mPageHelper.setSnapLastItem(true);
        mPageHelper.attachToRecyclerView(mRecycleView);
    }

    public void setSnapListener(GravitySnapHelper.SnapListener snapListener) {
        mSnapListener = snapListener;
    }

    @Override
    public void onSnap(int position) {
        Log.d("RoyRecycleView", "onSnap:" + position);
        // A repeat snap to the same position is ignored, so a page is not activated twice. The
        // cast requires each child holder to be a MeetViewHolder.
        if (mCurrentItem != position) {
            mCurrentItem = position;
            if (mAdapter != null) {
                mAdapter.preLoadNextItem(mCurrentItem);
            }
            View currentItem = mRecycleView.getLayoutManager().getChildAt(0);
            if (currentItem != null) {
                MeetViewHolder holder = (MeetViewHolder) mRecycleView.getChildViewHolder(currentItem);
                holder.active();
            }
            if (mSnapListener != null) {
                mSnapListener.onSnap(position);
            }
        }
    }

    public void destroy() {
        View currentItem = mRecycleView.getLayoutManager().getChildAt(0);
        if (currentItem != null) {
            MeetViewHolder holder = (MeetViewHolder) mRecycleView.getChildViewHolder(currentItem);
            holder.deactive();
        }
    }

    public void resumeCurrentItem() {
        View currentItem = mRecycleView.getLayoutManager().getChildAt(0);
        if (currentItem != null) {
            MeetViewHolder holder = (MeetViewHolder) mRecycleView.getChildViewHolder(currentItem);
            holder.onFragmentResume();
        }
    }

    public void pauseCurrentItem() {
        View currentItem = mRecycleView.getLayoutManager().getChildAt(0);
        if (currentItem != null) {
            MeetViewHolder holder = (MeetViewHolder) mRecycleView.getChildViewHolder(currentItem);
            holder.onFragmentPause();
        }
    }
}
