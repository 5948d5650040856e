/*
 * Binds the section header shown above another user's post list on a profile page, using a
 * UserInfo wrapped in a DataObject. The title is one of two gendered strings. A boolean extra on
 * the DataObject shows or hides a circle indicator and an empty vertical line together. A new
 * Viewer is built on every bind to look up the three child views by id.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;

public class UserProfileUgcHeaderOtherItemProvider extends BaseUnionTypeItemProvider<UserInfo> {

    public UserProfileUgcHeaderOtherItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper,
                                    UnionTypeDataObject unionTypeDataObject,
                                    DataObject<UserInfo> dataObject) {
        Viewer viewer = new Viewer(helper);
        UserInfo userInfo = dataObject.object;

        // Only gender 1 takes the male-pronoun title. Every other value, including an unset or
        // unknown code, falls to the female-pronoun branch.
        if (userInfo.gender == 1) { // 男
            viewer.mTitle.setText("他的扩聊");
        } else { // 女
            viewer.mTitle.setText("她的扩聊");
        }

        // The flag defaults to false when the DataObject carries none, so both decorations stay
        // hidden unless a caller sets it. The two views always share one visibility.
        if (dataObject.getExtObjectBoolean1(false)) {
            ViewUtil.setVisibilityIfChanged(viewer.mIndicatorCircle, View.VISIBLE);
            ViewUtil.setVisibilityIfChanged(viewer.mEmptyVerticalLine, View.VISIBLE);
        } else {
            ViewUtil.setVisibilityIfChanged(viewer.mIndicatorCircle, View.GONE);
            ViewUtil.setVisibilityIfChanged(viewer.mEmptyVerticalLine, View.GONE);
        }
    }

    @Override
    public int viewType() {
        // Constant view type reported together with layout(), so rows of this type get the header
        // layout below.
        return 35;
    }

    @Override
    public int layout() {
        return R.layout.union_type_user_profile_ugc_header_other_item;
    }

    private static class Viewer {
        private TextView mTitle;
        private View mIndicatorCircle;
        private View mEmptyVerticalLine;

        private Viewer(BaseViewHolder helper) {
            mTitle = helper.getView(R.id.title);
            mIndicatorCircle = helper.getView(R.id.indicator_circle);
            mEmptyVerticalLine = helper.getView(R.id.empty_vertical_line);
        }
    }
}
