/*
 * Inflates a toolbar with a back button, a title block, a right-hand text button and a divider
 * line, then takes its initial title from an XML attribute. The title drives visibility: a
 * non-empty title shows both the title block and the divider, while an empty one hides them but
 * keeps their space. The back button closes the hosting Activity, and callers reach the other
 * parts through getters.
 */
package com.evnotec.xiaomaiquan.widget.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotec.xiaomaiquan.R;

/**
 * @desc ：标题工具栏
 */
public class TitleToolBar extends LinearLayout implements View.OnClickListener {

    private View back_bt;
    private View line_view;
    private TextView title_name;
    private TextView right_bt;

    private View userView;

    private String titleString;

    public TitleToolBar(Context context) {
        super(context);
        initView(context, null);
    }

    public TitleToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TitleToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.title_tool_bar_layout, this);

        userView = findViewById(R.id.userView);
        back_bt = findViewById(R.id.back_bt);
        title_name = findViewById(R.id.title_name);
        right_bt = findViewById(R.id.right_bt);
        line_view = findViewById(R.id.line_view);
        
        // Only the back button is wired here; any handling for right_bt is left to callers via
        // getRightBt.
        back_bt.setOnClickListener(this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleToolBar);
        // Index 0 of the TitleToolBar styleable holds the title. setTitle runs even when it is
        // absent, so a bar declared without a title starts with its title block hidden.
        titleString = typedArray.getString(0);
        typedArray.recycle();
        setTitle(titleString);

    }

    public View getUserView() {
        return userView;
    }


    public void setTitle(String title) {
        // On an empty title the old text in title_name is kept, only hidden. Showing again with a
        // new title overwrites it.
        if (TextUtils.isEmpty(title)) {
            userView.setVisibility(View.INVISIBLE);
            line_view.setVisibility(View.INVISIBLE);
        } else {
            userView.setVisibility(View.VISIBLE);
            line_view.setVisibility(View.VISIBLE);
            title_name.setText(title);
        }
    }

    public TextView getRightBt() {
        return right_bt;
    }

    /**
     * Each call also forces right_bt to VISIBLE, whatever state the layout gave it.
     */
    public void setRight(String text) {
        right_bt.setText(text);
        right_bt.setVisibility(View.VISIBLE);
    }

    public View getBackBt() {
        return back_bt;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bt:
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                break;
        }
    }

}
