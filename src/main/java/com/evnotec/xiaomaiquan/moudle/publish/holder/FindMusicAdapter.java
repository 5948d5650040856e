/*
 * Shows music grouped by category: each outer row holds a category name, a look-all button and a
 * nested horizontal grid of that category's tracks. Every bind builds a new MusicAdapter from the
 * row's music_list and wires its callbacks back to this adapter's two listener fields. Those
 * fields are read when an event fires, so setters called after binding still take effect, and a
 * null listener just drops the event. A tap on a track is passed up with the inner adapter, list
 * and position, and a pick with a start time is relayed unchanged.
 */
package com.evnotec.xiaomaiquan.moudle.publish.holder;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;
import com.evnotec.xiaomaiquan.moudle.publish.bean.FindMusicBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.moudle.publish.music.MusicListActivity;
import com.evnotec.xiaomaiquan.moudle.publish.util.MusicSelectListener;

import java.util.ArrayList;

public class FindMusicAdapter extends EasyRecycleViewAdapter<FindMusicBean.DataList> {

    /**
     * Receives taps on a track in any category row. While it is null, those taps are ignored.
     */
    private OnMusicPlayListener musicPlayListener;
    /**
     * Receives track picks from every nested row, with the start time the inner adapter reports.
     */
    private MusicSelectListener musicSelectListener;

    public FindMusicAdapter() {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A bare full-width, wrap-height FrameLayout is the container handed to the holder, and
        // the holder finds its views by id inside it.
        FrameLayout view = new FrameLayout(parent.getContext());
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FindMusicHolder(view);
    }

    public void setMusicPlayListener(OnMusicPlayListener musicPlayListener) {
        this.musicPlayListener = musicPlayListener;
    }

    public void setMusicSelectListener(MusicSelectListener musicSelectListener) {
        this.musicSelectListener = musicSelectListener;
    }

    class FindMusicHolder extends EasyRecycleViewHolder<FindMusicBean.DataList> {


        private RecyclerView contentRecyclerView;
        private Context mContext;
        private TextView look_all_bt;
        private TextView category_name;

        /**
         * The three ids are looked up inside the container, so the row layout must already be in
         * it once super(parent) returns.
         */
        public FindMusicHolder(@NonNull ViewGroup parent) {
            super(parent);
            mContext = parent.getContext();
            contentRecyclerView = parent.findViewById(R.id.contentRecyclerView);
            look_all_bt = parent.findViewById(R.id.look_all_bt);
            category_name = parent.findViewById(R.id.category_name);
        }

        @Override
        public View getContentView(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item_find_music_layout, parent, false);
        }

        @Override
        public void bindData(FindMusicBean.DataList data) {
            category_name.setText(data.category_name);
            // Three rows that scroll sideways: tracks fill a column top to bottom, then the next
            // column. For example, seven tracks give columns of 3, 3 and 1.
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3, RecyclerView.HORIZONTAL, false);
            contentRecyclerView.setLayoutManager(layoutManager);
            MusicAdapter musicAdapter = new MusicAdapter();
            contentRecyclerView.setAdapter(musicAdapter);
            // The cast requires music_list to be an ArrayList at runtime.
            musicAdapter.syncDatas((ArrayList<MusicFileBean>) data.music_list);
            musicAdapter.setOnItemClickListener(new OnItemClickListener<MusicFileBean>() {
                @Override
                public void OnItemClick(MusicFileBean item, int position) {
                    // Null items are skipped. The receiver gets the inner adapter, the list and
                    // the position of the tapped track, not just the bean.
                    if (musicPlayListener != null && item != null) {
                        musicPlayListener.onMusicPlayBack(item, musicAdapter, contentRecyclerView, position);
                    }
                }
            });
            musicAdapter.setMusicSelectListener(new MusicSelectListener() {
                @Override
                public void onMusicSelect(MusicFileBean bean, long start_time) {
                    if (musicSelectListener != null) {
                        musicSelectListener.onMusicSelect(bean, start_time);
                    }

                }
            });
            look_all_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's context is cast to Activity, so this list must be shown inside
                    // an Activity. The id and name come from the row bound at that moment.
                    MusicListActivity.start((Activity) getContext(),data.category_id,data.category_name);
                }
            });
        }

    }


    /**
     * Callback for a tap on a track in any nested category row.
     */
    public interface OnMusicPlayListener {

        void onMusicPlayBack(MusicFileBean musicFileBean, EasyRecycleViewAdapter<MusicFileBean> adapter, RecyclerView view, int position);
    }


}
