/*
 * Adapter for track rows built by MusicHolder, each as wide as the screen less a fixed margin.
 * When a holder is created, its select and collect callbacks are wired to this adapter's own
 * listener fields. Those fields are read on each event, so listeners set after creation still
 * apply, and a null listener drops the event.
 */
package com.evnotec.xiaomaiquan.moudle.publish.holder;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.moudle.publish.util.MusicSelectListener;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.utils.ScreenUtils;

public class MusicAdapter extends EasyRecycleViewAdapter<MusicFileBean> {

    /**
     * Notified after the server replies to a collect tap in any row.
     */
    private OnMusicCollectListener onMusicCollectListener;
    private MusicSelectListener musicSelectListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout frameLayout = new FrameLayout(parent.getContext());
        // Width is the screen width minus DensityUtils.dp2px(30); the height wraps the content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(parent.getContext()) - DensityUtils.dp2px(30), ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(layoutParams);
        MusicHolder musicHolder = new MusicHolder(frameLayout);
        // Wired once per holder at creation, not on each bind. The bean and start time from the
        // holder are relayed unchanged.
        musicHolder.setMusicSelectListener(new MusicSelectListener() {
            @Override
            public void onMusicSelect(MusicFileBean bean, long start_time) {
                if (musicSelectListener != null) {
                    musicSelectListener.onMusicSelect(bean, start_time);
                }
            }
        });
        // Relays the new collect state, the bean and the adapter position that the holder reports
        // once the server has answered.
        musicHolder.setOnMusicCollectListener(new MusicHolder.OnMusicCollectListener() {
            @Override
            public void onMusicCollect(boolean isCollect, MusicFileBean bean, int position) {
                if (onMusicCollectListener != null) {
                    onMusicCollectListener.onMusicCollect(isCollect, bean, position);
                }
            }
        });
        return musicHolder;
    }

    public void setOnMusicCollectListener(OnMusicCollectListener onMusicCollectListener) {
        this.onMusicCollectListener = onMusicCollectListener;
    }

    public void setMusicSelectListener(MusicSelectListener musicSelectListener) {
        this.musicSelectListener = musicSelectListener;
    }

    /**
     * Has the same signature as MusicHolder.OnMusicCollectListener but is a separate type, so
     * callers depend only on this adapter.
     */
    public interface OnMusicCollectListener {
        void onMusicCollect(boolean isCollect, MusicFileBean bean, int position);
    }
}
