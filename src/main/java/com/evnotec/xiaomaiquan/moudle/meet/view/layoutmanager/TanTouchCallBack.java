/*
 * Touch callback for a card stack in a RecyclerView that allows only swipes. It decides which
 * cards may be swiped left or right, tilts the dragged card and scales the cards under it, and
 * reports progress and finished swipes to one OnCardSwipeListener. onMove returns false and the
 * drag flags are zero, so cards can never be reordered. With no logged-in session the last two
 * cards are locked, and reaching the second-to-last card opens the login screen. onSwiped and
 * clearView both undo the tilt and scale on the swiped card, so a reused view starts upright and
 * at full size.
 */
package com.evnotec.xiaomaiquan.moudle.meet.view.layoutmanager;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.MainActivity;
import com.evnotec.xiaomaiquan.TopActivity;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.login.LoginActivity;
import com.evnotec.xiaomaiquan.utils.KQLog;

public class TanTouchCallBack extends MeetItemTouchHelper.Callback {

    /**
     * Set through setOnCardSwipeListener; while it is null, swipes still happen but nothing is
     * reported.
     */
    private OnCardSwipeListener onCardSwipeListener;

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Assumes an adapter is attached to the RecyclerView.
        int itemCount = recyclerView.getAdapter().getItemCount();          //item总数控制滑动范围
        int adapterPosition = viewHolder.getAdapterPosition();      //正在处理的item的位置（顺序）

        int swipeFlags = 0;
        // A card can be swiped unless it is the last adapter item or the view at child index 0;
        // with 5 items, position 4 gets no swipe flags.
        if (!(adapterPosition == (itemCount - 1) || recyclerView.getChildAt(0) == viewHolder.itemView)) {
            swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        // 未登录时最后两张卡片不可滑动，到达时跳转登录
        if (!SessionManager.getInstance().isLogin()) {
            // With 5 items checkPosition is 3, so positions 3 and 4 are locked, and position 3
            // also starts the login screen.
            int checkPosition = itemCount - 2;
            if (adapterPosition >= checkPosition) {
                swipeFlags = 0;
            }
            if(adapterPosition == checkPosition) {
                Activity activity = TopActivity.getInstance().get();
                // Login is opened only when the top activity is MainActivity.
                if(activity instanceof MainActivity) {
                    LoginActivity.start(activity);
                }
            }
        }
        KQLog.i("TanTouchCallBack", "getMovementFlags" + viewHolder.hashCode());
        // Drag flags are 0, so only horizontal swipes are possible.
        return makeMovementFlags(0, swipeFlags);
    }


    /**
     * These three overrides keep the parent's values; getThreshold below relies on
     * getSwipeThreshold.
     */
    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return super.getSwipeThreshold(viewHolder);
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return super.getSwipeEscapeVelocity(defaultValue);
    }

    @Override
    public long getAnimationDuration(@NonNull RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        KQLog.i("onSelectedChanged", "" + actionState);
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Undo the tilt and scale that onChildDraw set on this card when the gesture ends.
        viewHolder.itemView.setRotation(0);
        viewHolder.itemView.setScaleX(1);
        viewHolder.itemView.setScaleY(1);
        KQLog.i("clearView", "success");
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        KQLog.i("TanTouchCallBack", "onSwiped" + viewHolder.hashCode());
        viewHolder.itemView.setRotation(0);
        viewHolder.itemView.setScaleX(1);
        viewHolder.itemView.setScaleY(1);
        // Any direction other than LEFT is reported as SWIPED_RIGHT.
        int adapterPosition = viewHolder.getAdapterPosition();
        if (onCardSwipeListener != null)
            onCardSwipeListener.onSwiped(viewHolder, adapterPosition, direction == ItemTouchHelper.LEFT ? CardConfig.SWIPED_LEFT : CardConfig.SWIPED_RIGHT);
    }

    public void setOnCardSwipeListener(OnCardSwipeListener onCardSwipeListener) {
        this.onCardSwipeListener = onCardSwipeListener;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View view = viewHolder.itemView;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            float ratio;
            // If getSwipeThreshold returns 0.5 on a 1000 px wide list, the distance is 500 px, so
            // dX = -250 gives ratio -0.5 and a tilt of -7.5 degrees.
            ratio = dX / getThreshold(recyclerView, viewHolder);
            // Clamp to [-1, 1] so the tilt never goes past DEFAULT_ROTATE_DEGREE once the card
            // moves beyond the threshold.
            ratio = ratio > 1 ? 1 : ratio < -1 ? -1 : ratio;
            view.setRotation(ratio * CardConfig.DEFAULT_ROTATE_DEGREE);
            //调整滑动item之下item的大小（利用缩放动画）
            for (int i = recyclerView.indexOfChild(view) - 1; i >= 0; i--) {
                View viewFromUnder = recyclerView.getChildAt(i);
                float scale = Math.abs(ratio) * 0.2f + 0.8f;
                viewFromUnder.setScaleX(scale);
                viewFromUnder.setScaleY(scale);
            }
            // A ratio of exactly 0 is reported as SWIPING_RIGHT.
            if (onCardSwipeListener != null)
                onCardSwipeListener.onSwiping(viewHolder, ratio, ratio < 0 ? CardConfig.SWIPING_LEFT : CardConfig.SWIPING_RIGHT);
        }
    }

    /**
     * Swipe distance in pixels: the RecyclerView width times the threshold fraction.
     */
    private float getThreshold(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return recyclerView.getWidth() * getSwipeThreshold(viewHolder);
    }
}
