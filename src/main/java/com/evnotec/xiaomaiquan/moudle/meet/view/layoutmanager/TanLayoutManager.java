package com.evnotec.xiaomaiquan.moudle.meet.view.layoutmanager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stacked cards: the first DEFAULT_SHOW_ITEM items are laid out centred on top of each other, the
 * item at adapter position 0 on top (added last); the cards under it are scaled to 0.8, the scale
 * TanTouchCallBack starts from while the top card is dragged.
 */
public class TanLayoutManager extends RecyclerView.LayoutManager {

    private static final float UNDER_CARD_SCALE = 0.8f;

    public interface OnLayoutChildrenListener {
        void onLayoutChildren();
    }

    private OnLayoutChildrenListener mOnLayoutChildrenListener;

    public void setOnLayoutChildrenListener(OnLayoutChildrenListener listener) {
        mOnLayoutChildrenListener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int lastPosition = Math.min(getItemCount(), CardConfig.DEFAULT_SHOW_ITEM) - 1;
        for (int position = lastPosition; position >= 0; position--) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            layoutDecoratedWithMargins(view, left, top, left + width, top + height);
            float scale = position == 0 ? 1f : UNDER_CARD_SCALE;
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setRotation(0);
        }
        if (mOnLayoutChildrenListener != null) {
            mOnLayoutChildrenListener.onLayoutChildren();
        }
    }
}
