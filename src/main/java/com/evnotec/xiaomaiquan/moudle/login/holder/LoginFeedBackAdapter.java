/*
 * Lists feedback categories, and each row shows the category name with a checked or unchecked icon
 * taken from the bean's ischeck flag. Every row is built inside a new FrameLayout container that
 * fills the width and wraps its height. The inner Holder inflates its layout against that
 * container through the two-argument getContentView.
 */
package com.evnotec.xiaomaiquan.moudle.login.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;
import com.evnotec.xiaomaiquan.moudle.setting.bean.FeedBean;

public class LoginFeedBackAdapter extends EasyRecycleViewAdapter<FeedBean> {
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The container is new for every holder, so each row has its own parent, which the Holder
        // searches for its views.
        FrameLayout holderContainer = new FrameLayout(parent.getContext());
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holderContainer.setLayoutParams(layoutParams);
        return new Holder(holderContainer);
    }

    /**
     * Inner, non-static class, so every holder keeps a reference to its adapter.
     */
    class Holder extends EasyRecycleViewHolder<FeedBean> {
        private Context mContext;
        private TextView content;
        private ImageView check_image;
        public Holder(@NonNull ViewGroup parent) {
            super(parent);
            mContext = parent.getContext();
            content = parent.findViewById(R.id.content);
            check_image = parent.findViewById(R.id.check_image);
        }

        @Override
        public void bindData(FeedBean data) {
            // Both branches set an icon because holders are reused. Without the else branch, a
            // recycled row could show a stale check mark.
            if (data.ischeck) {
                check_image.setImageResource(R.mipmap.icon_check);
            } else {
                check_image.setImageResource(R.mipmap.icon_uncheck);
            }

            content.setText(data.category_name);
        }

        @Override
        public View getContentView(Context context,ViewGroup parent) {
            // Passing parent with attachToRoot false lets the layout's own XML params be resolved
            // against the container without attaching the view here.
            View view = LayoutInflater.from(context).inflate(R.layout.item_login_feed_back_layout, parent,false);
            return view;
        }
    }
}
