/*
 * Binds a MediaBucket into a bucket-list row showing a cover thumbnail, the number of media in the
 * bucket and its title. The MediaData owning the bucket must be supplied as the first extra
 * object.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Preconditions;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.mediapicker.MediaData;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.common.view.WebImageView;

public class MediaPickerBucketItemProvider extends BaseUnionTypeItemProvider<MediaData.MediaBucket> {

    public MediaPickerBucketItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public int viewType() {
        return 42;
    }

    @Override
    public int layout() {
        return R.layout.union_type_media_picker_bucket_item;
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, UnionTypeDataObject unionTypeDataObject, DataObject<MediaData.MediaBucket> dataObject) {
        Viewer viewer = new Viewer(holder);
        MediaData.MediaBucket data = dataObject.object;
        // checkNotNull makes a missing MediaData fail the bind with a NullPointerException.
        MediaData mediaData = (MediaData) Preconditions.checkNotNull(dataObject.getExtObjectObject1(null));

        // A bucket without a cover passes a null URL to the WebImageView.
        String path = data.cover != null ? data.cover.path : null;
        viewer.mImage.setUrl(path);

        // The count is the size of mediaInfos, so an empty bucket shows 0.
        viewer.mCount.setText(String.valueOf(data.mediaInfos.size()));
        // The bucket flagged allMediaInfos gets a fixed label in place of its name; other buckets
        // show name as stored.
        if (data.allMediaInfos) {
            viewer.mTitle.setText("所有照片");
        } else {
            viewer.mTitle.setText(data.name);
        }
    }

    private static class Viewer {
        private WebImageView mImage;
        private TextView mCount;
        private TextView mTitle;

        private Viewer(BaseViewHolder holder) {
            mImage = holder.getView(R.id.image);
            mCount = holder.getView(R.id.count);
            mTitle = holder.getView(R.id.title);
        }
    }

}
