/*
 * A LinearLayout that inflates its button layout into itself and has no further behaviour of its
 * own.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.evnotec.xiaomaiquan.R;

public class PublishVideoButton extends LinearLayout {


    public PublishVideoButton(Context context) {
        super(context);
        initView(context, null);
    }

    public PublishVideoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PublishVideoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Every constructor ends here. The inflated views become children of this layout.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.publish_video_bt_layout, this);
    }
}
