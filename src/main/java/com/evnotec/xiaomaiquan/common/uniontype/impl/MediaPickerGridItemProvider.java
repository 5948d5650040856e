/*
 * Binds one MediaInfo into a picker grid cell and handles toggling its selection. The shared
 * MediaData, passed as the first extra object, holds the ordered selection list and a
 * mediaSelector. The mediaSelector decides whether an item may be selected or deselected, and
 * whether it is shown as blocked. A click on the selection flag changes the list, then refreshes
 * the whole adapter so every cell rereads its number and overlay.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Preconditions;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.mediapicker.MediaData;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.common.view.WebImageView;
import com.evnotec.xiaomaiquan.utils.FormatUtil;

public class MediaPickerGridItemProvider extends BaseUnionTypeItemProvider<MediaData.MediaInfo> {

    public MediaPickerGridItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public int viewType() {
        return 41;
    }

    @Override
    public int layout() {
        return R.layout.union_type_media_picker_grid_item;
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, UnionTypeDataObject unionTypeDataObject, DataObject<MediaData.MediaInfo> dataObject) {
        Viewer viewer = new Viewer(holder);
        MediaData.MediaInfo data = dataObject.object;
        MediaData mediaData = (MediaData) Preconditions.checkNotNull(dataObject.getExtObjectObject1(null));

        viewer.mImage.setUrl(data.path);

        // A negative index is treated as not selected. A selected item shows its 1-based place, so
        // index 0 shows 1.
        int index = mediaData.indexOfSelected(data);
        if (index >= 0) {
            viewer.mFlagSelected.setSelected(true);
            viewer.mFlagSelectedText.setText(String.valueOf(index + 1));
        } else {
            viewer.mFlagSelected.setSelected(false);
            viewer.mFlagSelectedText.setText(null);
        }

        // Only items with a positive duration get the duration text; for the rest, the text is
        // cleared and the view is removed from layout.
        if (data.duration > 0) {
            viewer.mDurationText.setText(FormatUtil.getHumanTimeDuration2(data.duration));
            ViewUtil.setVisibilityIfChanged(viewer.mDurationText, View.VISIBLE);
        } else {
            viewer.mDurationText.setText(null);
            ViewUtil.setVisibilityIfChanged(viewer.mDurationText, View.GONE);
        }

        // The overlay depends on the whole selection, not just this item, which is why a selection
        // change re-binds every cell.
        boolean blocking = mediaData.mediaSelector.showBlockingOverlay(mediaData, data);
        ViewUtil.setVisibilityIfChanged(viewer.mBlockingOverlay, blocking ? View.VISIBLE : View.GONE);

        ViewUtil.onClick(viewer.mFlagSelected, v -> {
            boolean needInvalidate = false;
            // The index is read again at click time because the selection may have changed since
            // this cell was bound.
            int index1 = mediaData.indexOfSelected(data);
            if (index1 >= 0) {
                if (mediaData.mediaSelector.canDeselect(mediaData, data)) {
                    needInvalidate = true;
                    mediaData.mediaInfosSelected.remove(data);
                }
            } else {
                if (mediaData.mediaSelector.canSelect(mediaData, data)) {
                    needInvalidate = true;
                    mediaData.mediaInfosSelected.add(data);
                }
            }
            // When the selector refuses the change, nothing is refreshed and no listener is told.
            if (!needInvalidate) {
                return;
            }
            // A full refresh is needed because adding or removing one item can shift the numbers
            // and overlays of other cells.
            adapter.notifyDataSetChanged();
            if (adapter.getOnItemChildClickListener() != null) {
                adapter.getOnItemChildClickListener().onItemChildClick(adapter, v, adapter.getClickPosition(holder));
            }
        });
    }

    private class Viewer {
        private WebImageView mImage;
        private ImageView mFlagSelected;
        private TextView mFlagSelectedText;
        private TextView mDurationText;
        private View mBlockingOverlay;

        private Viewer(BaseViewHolder holder) {
            mImage = holder.getView(R.id.image);
            mFlagSelected = holder.getView(R.id.flag_select);
            mFlagSelectedText = holder.getView(R.id.flag_select_text);
            mDurationText = holder.getView(R.id.duration_text);
            mBlockingOverlay = holder.getView(R.id.blocking_overlay);
        }
    }

}
