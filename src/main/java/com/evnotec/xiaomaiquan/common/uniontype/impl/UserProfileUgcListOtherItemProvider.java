/*
 * Binds a post by another user in a profile list: its text, its media through UgcImageStyleView,
 * and a short line above the row. The line shows only when the adapter item directly above also
 * carries an UgcInfo. The first post after a non-post item, or at the top, therefore has no line.
 * Clicking the text or media asks the hosting UserProfileActivity to open a preview at this row.
 * The review cover is hidden and its text cleared on every bind.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileActivity;
import com.evnotec.xiaomaiquan.widget.UgcImageStyleView;

public class UserProfileUgcListOtherItemProvider extends BaseUnionTypeItemProvider<UgcInfo> {

    public UserProfileUgcListOtherItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper,
                                    UnionTypeDataObject unionTypeDataObject,
                                    DataObject<UgcInfo> dataObject) {
        Viewer viewer = new Viewer(helper);
        UgcInfo ugcInfo = dataObject.object;

        viewer.mTitle.setText(ugcInfo.content);
        // Empty or null content hides the title. The text is set first either way, so old content
        // never lingers.
        if (TextUtils.isEmpty(ugcInfo.content)) {
            ViewUtil.setVisibilityIfChanged(viewer.mTitle, View.GONE);
        } else {
            ViewUtil.setVisibilityIfChanged(viewer.mTitle, View.VISIBLE);
        }

        viewer.mImage.setUgcInfo(ugcInfo);

        // A first item hides the top line, so the line only ever joins consecutive posts.
        if (isFirstUgcItem(helper, unionTypeDataObject, dataObject)) {
            ViewUtil.setVisibilityIfChanged(viewer.mTopTinyLine, View.GONE);
        } else {
            ViewUtil.setVisibilityIfChanged(viewer.mTopTinyLine, View.VISIBLE);
        }

        // The position is read from helper when clicked, not at bind time, so later row shifts are
        // followed.
        View.OnClickListener onClickListener = v -> showPreview(viewer, helper, unionTypeDataObject, dataObject);
        ViewUtil.onClick(viewer.mTitle, onClickListener);
        ViewUtil.onClick(viewer.mImage, onClickListener);
        ViewUtil.setVisibilityIfChanged(viewer.mImageCover, View.GONE);
        viewer.mImageCoverText.setText(null);
    }

    private void showPreview(Viewer viewer,
                             BaseViewHolder helper,
                             UnionTypeDataObject unionTypeDataObject,
                             DataObject<UgcInfo> dataObject) {
        Activity activity = this.adapter.host.getActivity();
        // A host that is not a UserProfileActivity, including a null one, makes the click do
        // nothing.
        if (!(activity instanceof UserProfileActivity)) {
            return;
        }
        ((UserProfileActivity) activity).replaceShowUgcListPreviewFragment(helper.getLayoutPosition(), dataObject.object);
    }

    /**
     * Starts at true and flips to false only when every check passes: a non-null dataObject, an
     * adapter position above 0, and a previous item that is a UnionTypeDataObject holding an
     * UgcInfo. A null dataObject therefore counts as first. For example, a post directly below an
     * item carrying a UserInfo is first, while the post after it is not.
     */
    private boolean isFirstUgcItem(BaseViewHolder helper,
                                   UnionTypeDataObject unionTypeDataObject,
                                   DataObject<UgcInfo> dataObject) {
        boolean isFirst = true;
        if (dataObject != null) {
            // 如果不是第一项，则在上方显示一短竖线
            int clickPosition = this.adapter.getClickPosition(helper);
            if (clickPosition > 0) {
                Object object = this.adapter.getItem(clickPosition - 1);
                if (object instanceof UnionTypeDataObject) {
                    UnionTypeDataObject preUnionTypeDataObject = (UnionTypeDataObject) object;
                    if (preUnionTypeDataObject.dataObject != null
                            && preUnionTypeDataObject.dataObject.object instanceof UgcInfo) {
                        isFirst = false;
                    }
                }
            }
        }

        return isFirst;
    }

    @Override
    public int viewType() {
        return 37;
    }

    @Override
    public int layout() {
        return R.layout.union_type_user_profile_ugc_list_other_item;
    }

    private static class Viewer {
        private TextView mTitle;
        private UgcImageStyleView mImage;
        private View mImageCover;
        private TextView mImageCoverText;
        private View mTopTinyLine;

        private Viewer(BaseViewHolder helper) {
            mTitle = helper.getView(R.id.title);
            mImage = helper.getView(R.id.image);
            mImageCover = helper.getView(R.id.image_cover);
            mImageCoverText = helper.getView(R.id.image_cover_text);
            // The top line is the view with id divider_4.
            mTopTinyLine = helper.getView(R.id.divider_4);
        }
    }
}
