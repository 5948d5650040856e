/*
 * Receives drag progress and finished swipes from TanTouchCallBack, with direction codes taken
 * from CardConfig.
 */
package com.evnotec.xiaomaiquan.moudle.meet.view.layoutmanager;

import androidx.recyclerview.widget.RecyclerView;

public interface OnCardSwipeListener {
    /**
     * ratio runs from -1 to 1 and is negative while the card is dragged left.
     */
    void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio,
                   int direction);

    void onSwiped(RecyclerView.ViewHolder viewHolder, int adapterPosition,
                  int direction);

}
