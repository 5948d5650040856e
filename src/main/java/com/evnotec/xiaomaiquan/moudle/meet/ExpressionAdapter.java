/*
 * Shows a list of ExpressionBean items as rows, each with an image loaded from the item's url, its
 * name as the title, and a rounded background that is grey when the item is checked and white
 * otherwise. onCreateViewHolder hands VH only an empty LinearLayout; the row content comes from
 * getContentView, which inflates the item layout with the inflater made from the adapter's
 * context.
 */
package com.evnotec.xiaomaiquan.moudle.meet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;
import com.evnotec.xiaomaiquan.moudle.meet.bean.ExpressionBean;
import com.evnotec.xiaomaiquan.widget.roundview.RoundFrameLayout;
import com.evnotec.xiaomaiquan.widget.roundview.RoundViewDelegate;

public class ExpressionAdapter extends EasyRecycleViewAdapter<ExpressionBean> {

    private LayoutInflater mLayoutInflater;

    public ExpressionAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The LinearLayout has no children of its own here; VH's constructor looks up its image,
        // title and root views inside it, so they are found only if the inflated item layout has
        // been placed in it by then.
        LinearLayout view = new LinearLayout(parent.getContext());
        return new VH(view);
    }
    class VH extends EasyRecycleViewHolder<ExpressionBean> {

        private ImageView image;
        private TextView title;
        private RoundFrameLayout root_view;

        public VH(@NonNull ViewGroup parent) {
            super(parent);
            image = parent.findViewById(R.id.image);
            title = parent.findViewById(R.id.title);
            root_view = parent.findViewById(R.id.root_view);
        }

        @Override
        public void bindData(ExpressionBean data) {
            RoundViewDelegate delegate = root_view.getDelegate();
            if (data.isCheck) {
                delegate.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.CF2F2F2));
            } else {
                delegate.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            }
            // fitCenter scales the whole image into the view and keeps its aspect ratio.
            Glide.with(getContext())
                    .load(data.url)
                    .apply(new RequestOptions()
                            .fitCenter()).into(image);
            title.setText(data.name);
        }

        @Override
        public View getContentView(Context context) {
            // Inflating with a null parent drops the layout params set on the layout's root, so
            // the next line sets the width to match the parent and the height to wrap the content.
            View inflate = mLayoutInflater.inflate(R.layout.item_leaving_expression_layout, null);
            inflate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return inflate;
        }
    }

}
