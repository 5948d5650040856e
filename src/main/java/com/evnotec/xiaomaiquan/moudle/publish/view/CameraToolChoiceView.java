/*
 * A compound view that inflates the camera tool layout into itself. Every constructor calls
 * initView, which ignores the attributes.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.evnotec.xiaomaiquan.R;

public class CameraToolChoiceView extends LinearLayout {
    public CameraToolChoiceView(Context context) {
        super(context);
        initView(context, null);
    }

    public CameraToolChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CameraToolChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the inflated views straight to this LinearLayout, so
        // no extra wrapper needs to be added.
        LayoutInflater.from(context).inflate(R.layout.publish_camera_tool_layout, this);
    }

}
