/*
 * Binds one album row of the image picker: its cover image, the number of images it holds and its
 * title. The picker's shared ImageData has to arrive as the data's first extra object, although
 * here it is only checked for presence. It uses view type 3 with the bucket layout.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Preconditions;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.imagepicker.ImageData;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.common.view.WebImageView;

public class ImagePickerBucketItemProvider extends BaseUnionTypeItemProvider<ImageData.ImageBucket> {

    public ImagePickerBucketItemProvider(UnionTypeAdapter adapter, RecyclerView host) {
        super(adapter, host);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper, UnionTypeDataObject item, final DataObject<ImageData.ImageBucket> data) {
        Viewer viewer = new Viewer(helper);
        ImageData.ImageBucket imageBucket = data.object;
        ImageData imageData = data.getExtObjectObject1(null);
        // Throws when the row was added without its ImageData extra, even though this bind does
        // not read it further.
        Preconditions.checkNotNull(imageData);

        String coverPath = null;
        // A bucket without a cover passes a null url to the image view rather than failing here.
        if (imageBucket.cover != null) {
            coverPath = imageBucket.cover.path;
        }

        viewer.mImage.setUrl(coverPath);
        // The count is the size of this bucket's image list at bind time.
        viewer.mCount.setText(String.valueOf(imageBucket.imageInfos.size()));
        // The combined bucket holding every image gets a fixed label instead of its own name.
        if (imageBucket.allImageInfos) {
            viewer.mTitle.setText("所有照片");
        } else {
            viewer.mTitle.setText(imageBucket.name);
        }
    }

    @Override
    public int viewType() {
        return 3;
    }

    @Override
    public int layout() {
        return R.layout.union_type_image_picker_bucket_item;
    }

    private static class Viewer {

        private WebImageView mImage;
        private TextView mCount;
        private TextView mTitle;

        private Viewer(BaseViewHolder helper) {
            mImage = helper.getView(R.id.image);
            mCount = helper.getView(R.id.count);
            mTitle = helper.getView(R.id.title);
        }
    }
}
