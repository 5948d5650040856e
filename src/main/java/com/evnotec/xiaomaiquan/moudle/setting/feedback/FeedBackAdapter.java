/*
 * Lists feedback categories as one title per row, each row a full-width frame holding
 * item__feed_back_list_layout. A single holder type binds category_name into the title view. Row
 * taps go through the base adapter's item click listener, which both feedback activities set after
 * syncing data.
 */
package com.evnotec.xiaomaiquan.moudle.setting.feedback;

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
import com.evnotec.xiaomaiquan.moudle.setting.bean.FeedBean;

public class FeedBackAdapter extends EasyRecycleViewAdapter<FeedBean> {
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout linearLayout = new FrameLayout(parent.getContext());
        // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height, so rows span the list and grow
        // to fit their text.
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        return new FindMusicHolder(linearLayout);
    }

    /**
     * Used for every row, since onCreateViewHolder returns this holder whatever the view type.
     */
    class FindMusicHolder extends EasyRecycleViewHolder<FeedBean> {
        private Context mContext;

        private TextView title;

        public FindMusicHolder(@NonNull ViewGroup parent) {
            super(parent);
             mContext = parent.getContext();
            title      = (TextView)parent.findViewById(R.id.title);

        }

        @Override
        public void bindData(FeedBean data) {
            // Only category_name is shown; the bean's children are read later by
            // FeedbackNextActivity when the row is tapped.
            title.setText(data.category_name);
        }

        @Override
        public View getContentView(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item__feed_back_list_layout, parent, false);
        }
    }
}
