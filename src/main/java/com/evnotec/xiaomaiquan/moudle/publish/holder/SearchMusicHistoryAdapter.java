/*
 * Lists recent search strings, at most eight, each with its text and a close button. Taps go to
 * one OnViewClickListener: the text calls onSearch and the close button calls onDelete, both with
 * the item's string. The adapter never removes or reorders items itself, so any change to the list
 * is the listener's job.
 */
package com.evnotec.xiaomaiquan.moudle.publish.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;

public class SearchMusicHistoryAdapter extends EasyRecycleViewAdapter<String> {

    /**
     * While it is null, taps on both the text and the close button are ignored.
     */
    private OnViewClickListener onViewClickListener;
    public SearchMusicHistoryAdapter() {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout view = new FrameLayout(parent.getContext());
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public int getItemCount() {
        // Caps the count: 12 stored terms show only the first 8, and 5 terms use the base count.
        if (mDatas.size() > 8) {
            return 8;
        }
        return super.getItemCount();
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    /**
     * Both callbacks receive the string, not a position, so the receiver cannot tell two equal
     * entries apart.
     */
    public interface OnViewClickListener {
        void onSearch(String title);
        void onDelete(String title);
    }

    class Holder extends EasyRecycleViewHolder<String> {


        private Context mContext;
        private View close_bt;
        private TextView title;

        /**
         * The ids are looked up inside the container, so the item layout must be in it once
         * super(parent) returns.
         */
        public Holder(@NonNull ViewGroup parent) {
            super(parent);
            mContext = parent.getContext();
            close_bt = parent.findViewById(R.id.close_bt);
            title = parent.findViewById(R.id.title);
        }

        @Override
        public View getContentView(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item_search_history_layout, parent, false);
        }

        @Override
        public void bindData(final String data) {
            title.setText(data);
            // Both listeners are set on every bind and capture this string, so a recycled row
            // reports the term it now shows.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onViewClickListener!=null){
                        onViewClickListener.onSearch(data);
                    }
                }
            });
            // Only reports the deletion. Removing the entry and refreshing the list are left to
            // the listener.
            close_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onViewClickListener!=null){
                        onViewClickListener.onDelete(data);
                    }
                }
            });
        }

    }
}
