/*
 * Custom frame that inflates a fixed placeholder layout into itself; each of the three
 * constructors calls initView once, so the content is attached as a child however the view is
 * created.
 */
package com.evnotec.xiaomaiquan.moudle.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.R;

public class HeadPlaceholderView extends FrameLayout {
    public HeadPlaceholderView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public HeadPlaceholderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HeadPlaceholderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Public: calling it again inflates a second copy of the layout into the same frame.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.head_placeholder_view_layout, this);
    }

}
