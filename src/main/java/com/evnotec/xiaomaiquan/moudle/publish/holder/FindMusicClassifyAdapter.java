/*
 * Shows music categories as an icon and a name per item, and stops at the first eight categories
 * of the list. The holder loads each icon with Glide and sets the name. No click handling is set
 * up here.
 */
package com.evnotec.xiaomaiquan.moudle.publish.holder;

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

public class FindMusicClassifyAdapter extends EasyRecycleViewAdapter<MusicCateBean> {

    public FindMusicClassifyAdapter() {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout view = new FrameLayout(parent.getContext());
        // A full-width, wrap-height container that the holder searches for its views.
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FindMusicHolder(view);
    }

    @Override
    public int getItemCount() {
        // Caps the count. With 12 categories only the first 8 are shown; with 5, the base
        // adapter's count applies.
        if (mDatas.size() > 8) {
            return 8;
        }
        return super.getItemCount();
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
            return LayoutInflater.from(context).inflate(R.layout.item_find_music_classify_layout, parent, false);
        }

        @Override
        public void bindData(MusicCateBean data) {
            // Glide binds the load to the holder's context and targets the recycled image view,
            // replacing what it showed for the previous category.
            Glide.with(getContext()).load(data.icon).into(tileImage);
            title_text.setText(data.category_name);
        }

    }


}
