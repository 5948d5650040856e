package com.evnotec.xiaomaiquan.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull list of XMLBaseListActivity layouts; all its work is done by {@link PullRecyclerView}.
 */
public class MyPullRecyclerView extends PullRecyclerView {

    public MyPullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
