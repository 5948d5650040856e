/*
 * Turns the base toolbar's back button into one that closes the hosting Activity, ignoring clicks
 * that AntiShakeUtils reports as invalid.
 */
package com.evnotec.xiaomaiquan.widget.toolbar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;

public class BackToolBar extends BaseToolBar {
    public BackToolBar(Context context) {
        super(context);
        init(context, null);
    }

    public BackToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    public BackToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Runs after the super constructor, which has already created back_bt, so the field is
     * non-null here.
     */
    private void init(final Context context, AttributeSet attrs) {
        back_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                // When the context is not an Activity, the click has no effect.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

    }
}
