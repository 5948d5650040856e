/*
 * Shows a college name in a rounded text view that is sized to its content.
 */
package com.evnotec.xiaomaiquan.moudle.login.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.bean.CollegeDataBean;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;
import com.evnotec.xiaomaiquan.widget.roundview.RoundTextView;

public class CollegeLoactionHolder extends EasyRecycleViewHolder<CollegeDataBean.CollegeBean> {
    private RoundTextView title;
    public CollegeLoactionHolder(@NonNull ViewGroup parent) {
        super(parent);
        // The title view must already be inside parent when super returns, or the lookup yields
        // null and bindData fails.
        title = parent.findViewById(R.id.title);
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
        // The null inflate root discards the XML root params, so wrap-content in both directions
        // is applied here and the item takes only the space its text needs.
        View view = LayoutInflater.from(context).inflate(R.layout.item_loaction_college_layout,null);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return view;
    }
}
