/*
 * Binds one thumbnail cell of the image picker grid and toggles its selection. The selection lives
 * in the shared ImageData passed as the data's first extra object. Its selected list decides each
 * cell's checked state and the number shown, and its selector decides whether a tap may add or
 * remove an image. After any tap the whole adapter is redrawn, and the adapter's item-child click
 * listener, if set, is notified.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Preconditions;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.imagepicker.ImageData;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.common.view.WebImageView;

public class ImagePickerGridItemProvider extends BaseUnionTypeItemProvider<ImageData.ImageInfo> {

    public ImagePickerGridItemProvider(UnionTypeAdapter adapter, RecyclerView host) {
        super(adapter, host);
    }

    @Override
    protected void onBindViewHolder(final BaseViewHolder helper, UnionTypeDataObject item, final DataObject<ImageData.ImageInfo> data) {
        Viewer viewer = new Viewer(helper);

        final ImageData.ImageInfo imageInfo = data.object;
        final ImageData imageData = data.getExtObjectObject1(null);
        Preconditions.checkNotNull(imageData);

        viewer.mImage.setUrl(imageInfo.path);

        int indexOfSelected = imageData.indexOfSelected(imageInfo);
        if (indexOfSelected >= 0) {
            viewer.mFlagSelected.setSelected(true);
            // The badge shows a 1-based order, so the first selected image shows 1 and the third
            // shows 3.
            viewer.mFlagSelectedText.setText(String.valueOf(indexOfSelected + 1));
        } else {
            viewer.mFlagSelected.setSelected(false);
            viewer.mFlagSelectedText.setText(null);
        }

        ViewUtil.onClick(viewer.mFlagSelected, v -> {
            // Looked up again at tap time, because the selection may have changed since this cell
            // was bound.
            int indexOfSelected1 = imageData.indexOfSelected(imageInfo);
            if (indexOfSelected1 >= 0) {
                // If the selector refuses the change, the list is left as it was, but the redraw
                // and the listener call below still happen.
                if (imageData.imageSelector.canDeselect(imageData.imageInfosSelected, indexOfSelected1, imageInfo)) {
                    imageData.imageInfosSelected.remove(imageInfo);
                }
            } else {
                if (imageData.imageSelector.canSelect(imageData.imageInfosSelected, imageInfo)) {
                    imageData.imageInfosSelected.add(imageInfo);
                }
            }
            // A full redraw is needed because removing one image shifts the order numbers shown on
            // every later selected cell.
            adapter.notifyDataSetChanged();
            // Reports the tapped flag view and this holder's position to the adapter's listener,
            // after the selection list has been updated.
            if (adapter.getOnItemChildClickListener() != null) {
                adapter.getOnItemChildClickListener().onItemChildClick(adapter, v, adapter.getClickPosition(helper));
            }
        });
    }

    @Override
    public int viewType() {
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.union_type_image_picker_grid_item;
    }

    private class Viewer {

        private WebImageView mImage;
        private ImageView mFlagSelected;
        private TextView mFlagSelectedText;

        private Viewer(BaseViewHolder helper) {
            mImage = helper.getView(R.id.image);
            mFlagSelected = helper.getView(R.id.flag_select);
            mFlagSelectedText = helper.getView(R.id.flag_select_text);
        }
    }
}
