/*
 * Inflates a user toolbar with back, edit and settings buttons and a user view. Only the back
 * button gets a handler here, which closes the hosting Activity. The edit and settings buttons and
 * the user view are exposed through getters so the screen can attach its own actions.
 */
package com.evnotec.xiaomaiquan.widget.toolbar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnotec.xiaomaiquan.R;

public class UserToolBar extends LinearLayout implements View.OnClickListener {
    // 返回按钮
    private View back_bt;

    private ImageView edit_bt;
    // 设置按钮
    private ImageView set_bt;

    private View userView;


    public UserToolBar(Context context) {
        super(context);
        initView(context, null);
    }

    public UserToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public UserToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.user_tool_bar_layout, this);

        userView = findViewById(R.id.userView);
        back_bt = findViewById(R.id.back_bt);
        edit_bt = findViewById(R.id.edit_bt);
        set_bt = findViewById(R.id.set_bt);

        // The toolbar itself is the listener, so onClick below tells buttons apart by id.
        back_bt.setOnClickListener(this);

    }

    public View getUserView() {
        return userView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bt:
                // If the view's context is not an Activity, tapping back does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                break;
        }
    }

    /**
     * Returns the inflated edit button so a caller can set its click handler or image.
     */
    public ImageView getEditBt() {
        return edit_bt;
    }

    public ImageView getSetBt() {
        return set_bt;
    }
}
