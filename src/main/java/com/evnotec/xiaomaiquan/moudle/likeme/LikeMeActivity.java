/*
 * Hosts the like-me list page: start launches this activity from any context, and
 * newRefreshPageFragmentInstance hands the RefreshPageActivity base a new LikeMeFragment as its
 * content.
 */
package com.evnotec.xiaomaiquan.moudle.likeme;

import android.content.Context;
import android.content.Intent;

import com.evnotec.xiaomaiquan.common.uniontype.app.refreshpage.RefreshPageActivity;

public class LikeMeActivity extends RefreshPageActivity<LikeMeFragment> {

    public static void start(Context context) {
        Intent intent = new Intent(context, LikeMeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected LikeMeFragment newRefreshPageFragmentInstance() {
        return new LikeMeFragment();
    }

}
