/*
 * Binds a region entry to a full-width row 45dp high. The row shows the region name and marks the
 * selected region with a light background, while every other region gets white.
 */
package com.evnotec.xiaomaiquan.moudle.login.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.bean.RegionDataBean;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.widget.roundview.RoundTextView;
import com.evnotec.xiaomaiquan.widget.roundview.RoundViewDelegate;

public class CollegeTitleHolder extends EasyRecycleViewHolder<RegionDataBean.DataBean.RegionBean> {

    private RoundTextView title;
    private Context context;
    /**
     * The context is kept for resolving colour resources in bindData, so it must not be null.
     */
    public CollegeTitleHolder(@NonNull ViewGroup parent,Context context) {
        super(parent);
        title = parent.findViewById(R.id.title);
        this.context=context;
    }

    /**
     * The background is set in both branches because holders are reused. A row last bound to the
     * selected region would otherwise keep its highlight when rebound to an unselected one.
     */
    @Override
    public void bindData(RegionDataBean.DataBean.RegionBean data) {
        title.setText(data.getRegion_name());
        RoundViewDelegate delegate = title.getDelegate();
        if (data.isSelected()){
            // The colour goes onto the rounded view's delegate, not the view itself, so the
            // rounded shape is kept when the fill changes.
            delegate.setBackgroundColor(ContextCompat.getColor(context,R.color.CF2F2F2));
        }else{
            delegate.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
        }
    }

    /**
     * 初始化界面的UI
     */
    @Override
    public View getContentView(Context context) {
        // The null inflate root discards the XML root params, so full width and 45dp in pixels are
        // set explicitly.
        View view = LayoutInflater.from(context).inflate(R.layout.item_college_title_layout,null);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(45)));
        return view;
    }
}
