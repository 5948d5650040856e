/*
 * Binds a college entry to a full-width row 45dp high that shows only the college name.
 */
package com.evnotec.xiaomaiquan.moudle.login.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.bean.CollegeDataBean;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;
import com.evnotec.xiaomaiquan.utils.DensityUtils;

public class CollegeContentHolder extends EasyRecycleViewHolder<CollegeDataBean.CollegeBean> {
    private TextView title;
    private Context context;
    /**
     * title is looked up inside parent after super returns, so parent must contain a view with id
     * title by then, or bindData fails on a null view.
     */
    public CollegeContentHolder(@NonNull ViewGroup parent,Context context) {
        super(parent);
        title = parent.findViewById(R.id.title);
        this.context=context;
    }

    @Override
    public void bindData(CollegeDataBean.CollegeBean data) {
        title.setText(data.getCollege_name());
    }

    /**
     * 初始化界面的UI
     */
    @Override
    public View getContentView(Context context) {
        // Inflating with a null root drops the layout's own root params, so full width and 45dp,
        // converted to pixels by dp2px, are set explicitly.
        View view = LayoutInflater.from(context).inflate(R.layout.item_college_layout,null);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(45)));
        return view;
    }
}
