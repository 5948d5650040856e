/*
 * Extends a gravity-based pager snap helper so that a RecyclerView settles one page per fling,
 * reports the page it will land on to an OnPageSelectLisener, and can stop short of the usual snap
 * point by a fixed offset. findTargetSnapPosition converts the chosen item into a page number by
 * dividing by rowCount, and calculateDistanceToFinalSnap subtracts offX and offY from the distance
 * the parent computes.
 */
package com.evnotec.xiaomaiquan.common;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravityPagerSnapHelper;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

public class KQPageSnapHelper extends GravityPagerSnapHelper {
    protected RecyclerView recyclerView;
    private int rowCount = 1;
    private OnPageSelectLisener myListener;
    private int offX;
    private int offY;
    private int targetPositon;


    public KQPageSnapHelper(int gravity) {
        super(gravity);
    }

    public KQPageSnapHelper() {
        super(Gravity.END);//Gravity.END保证滚动方向为横向
    }

    public KQPageSnapHelper(int gravity, boolean enableSnapLastItem) {
        super(gravity);
        setSnapLastItem(enableSnapLastItem);
    }

    public KQPageSnapHelper(int gravity, boolean enableSnapLastItem, @Nullable GravitySnapHelper.SnapListener snapListener) {
        super(gravity, snapListener);
        setSnapLastItem(enableSnapLastItem);
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // Nothing here changes rowCount from 1, so velocity and position pass through unchanged;
        // with rowCount 2, snap position 5 would report page 2.
        int finalPos=super.findTargetSnapPosition(layoutManager, velocityX * rowCount, velocityY);
        // Negative or out-of-range positions are still returned but are not reported to the
        // listener.
        if(myListener!=null&&finalPos>=0&&finalPos<layoutManager.getItemCount()) {
            targetPositon=finalPos/rowCount;
            myListener.onPageSelected(targetPositon);
        }
        return finalPos;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return super.findSnapView(layoutManager);
    }

    public void setOnPageSelectLisener(OnPageSelectLisener l) {
        this.myListener = l;
    }

    public interface OnPageSelectLisener {
        public void onPageSelected(int position);
    }

    public void setOffset(int offx,int offy){
        this.offX = offx;
        this.offY = offy;

    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = super.calculateDistanceToFinalSnap(layoutManager, targetView);
        if (out != null) {
            // A computed distance of 300 with offX 20 scrolls only 280, so the target stops 20
            // pixels before its usual snap point.
            out[0] -= offX;
            out[1] -= offY;
        }
        return out;
    }



    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        // Stored only after super accepts the view, so a rejected attach leaves the field as it
        // was.
        super.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }
}
