/*
 * Binds a header item with a start button and a vertical line. Clicking the button sends an
 * analytics event and brings MainActivity forward with a boolean extra set to true. The line's
 * visibility comes from the data object's first boolean extra and defaults to hidden.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;
import com.evnotec.xiaomaiquan.MainActivity;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;

import timber.log.Timber;

public class UserProfileUgcHeaderMineItemProvider extends BaseUnionTypeItemProvider<UserInfo> {

    public UserProfileUgcHeaderMineItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public int layout() {
        return R.layout.union_type_user_profile_ugc_header_mine_item;
    }

    @Override
    public int viewType() {
        return 34;
    }

    private static class Viewer {
        private View mActionStartUgc;

        private View mEmptyVerticalLine;

        private Viewer(BaseViewHolder holder) {
            mActionStartUgc = holder.getView(R.id.action_start_ugc);
            mEmptyVerticalLine = holder.getView(R.id.empty_vertical_line);
        }
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, UnionTypeDataObject holderData, DataObject<UserInfo> dataObject) {
        final Viewer viewer = new Viewer(holder);
        final UserInfo userInfo = dataObject.object;

        ViewUtil.onClick(viewer.mActionStartUgc, v -> {
            // With no activity nothing can be started, so the tap is logged and dropped before the
            // analytics event is sent.
            Activity activity = adapter.host.getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }
            MobclickAgent.onEvent(ContextUtil.getContext(),"click_profile_release");
            Intent intent = new Intent(activity, MainActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task is reused.
            // Activities above it are finished, and the intent is delivered to it through
            // onNewIntent instead of creating a new instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("invoke_publish_action_20190717", true);
            activity.startActivity(intent);
        });

        // false is the fallback when the extra is unset, so the line stays GONE unless the data
        // object turns it on.
        boolean showVerticalLine = dataObject.getExtObjectBoolean1(false);
        ViewUtil.setVisibilityIfChanged(viewer.mEmptyVerticalLine, showVerticalLine ? View.VISIBLE : View.GONE);
    }

}
