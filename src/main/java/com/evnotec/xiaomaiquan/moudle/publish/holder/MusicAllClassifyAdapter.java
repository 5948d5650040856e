/*
 * Shows every music category, with no cap on the count, as an icon and a name. Tapping a category
 * opens MusicListActivity with that category's id and name, unless AntiShakeUtils.isInvalidClick
 * rejects the tap.
 */
package com.evnotec.xiaomaiquan.moudle.publish.holder;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.bean.MusicCateBean;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;
import com.evnotec.xiaomaiquan.moudle.publish.music.MusicListActivity;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;

public class MusicAllClassifyAdapter extends EasyRecycleViewAdapter<MusicCateBean> {

    public MusicAllClassifyAdapter() {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout view = new FrameLayout(parent.getContext());
        // A full-width, wrap-height container that the holder searches for its views.
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FindMusicHolder(view);
    }

    class FindMusicHolder extends EasyRecycleViewHolder<MusicCateBean> {


        private Context mContext;
        private ImageView tileImage;
        private TextView title_text;

        /**
         * The ids are looked up inside the container, so the item layout must be in it once
         * super(parent) returns.
         */
        public FindMusicHolder(@NonNull ViewGroup parent) {
            super(parent);
            mContext = parent.getContext();
            tileImage = parent.findViewById(R.id.tileImage);
            title_text = parent.findViewById(R.id.title_text);

        }

        @Override
        public View getContentView(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item__music_all_classify_layout, parent, false);
        }

        @Override
        public void bindData(final MusicCateBean data) {
            Glide.with(getContext()).load(data.icon).into(tileImage);
            title_text.setText(data.category_name);
            // The listener is replaced on every bind, so a recycled row opens the category it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps that isInvalidClick flags are dropped before any screen is opened.
                    if (AntiShakeUtils.isInvalidClick(view)) {
                        return;
                    }
                    // The cast requires the holder's context to be an Activity.
                    MusicListActivity.start((Activity) getContext(), data.category_id, data.category_name);
                }
            });
        }
    }
}
