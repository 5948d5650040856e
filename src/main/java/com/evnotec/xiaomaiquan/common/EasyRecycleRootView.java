/*
 * A FrameLayout that gives itself match-parent width and height when it is constructed, so it
 * fills its parent unless other layout params replace these.
 */
package com.evnotec.xiaomaiquan.common;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class EasyRecycleRootView extends FrameLayout {

    public EasyRecycleRootView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
