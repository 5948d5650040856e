/*
 * Provides a LinearLayout whose only child is a back ImageView built in code rather than inflated,
 * with a default black back icon and equal padding on every side. Subclasses reach the button
 * through the protected field and add their own click behaviour, since this class attaches none.
 */
package com.evnotec.xiaomaiquan.widget.toolbar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.utils.DensityUtils;

public class BaseToolBar extends LinearLayout {
    // 返回按钮
    protected ImageView back_bt;

    public BaseToolBar(Context context) {
        super(context);
        initView(context, null);
    }

    public BaseToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }


    public BaseToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    /**
     * Runs from every constructor, so back_bt exists before any subclass constructor body
     * executes.
     */
    private void initView(Context context, AttributeSet attrs) {
        back_bt = new ImageView(getContext());
        LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converts 12dp to pixels for the current screen density. The padding enlarges the touch
        // area around the icon.
        int padding = DensityUtils.dp2px(getContext(), 12f);
        back_bt.setPadding(padding, padding, padding, padding);
        back_bt.setImageResource(R.mipmap.icon_back_black);
        back_bt.setLayoutParams(layoutParams);

        addView(back_bt);

    }


    /**
     * Finishes whichever Activity is passed in, independent of this view's own context.
     */
    public void finsh(Activity activity) {
        activity.finish();
    }

    public ImageView getBack_bt() {
        return back_bt;
    }

    public void setBackImage(@DrawableRes int id) {
        back_bt.setImageResource(id);
    }
}
