/*
 * Renders one album bucket row in the image picker: cover thumbnail, image count, title and the
 * number of images picked from that bucket. onBind reads the bucket from the DataObject and the
 * shared ImageData and UnionTypeImageData from its two extra slots. It highlights the row of the
 * currently chosen bucket and forwards row clicks to UnionTypeImageData.
 */
package com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.idonans.lang.util.ViewUtil;
import com.idonans.uniontype.Host;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.imagepicker2.ImageData;
import com.evnotec.xiaomaiquan.common.imagepicker2.UnionTypeImageData;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.widget.CountView;
import com.evnotec.xiaomaiquan.widget.RoundImageView;

import java.util.Objects;

public class ImagePicker2BucketViewHolder extends BaseViewHolder<DataObject<ImageData.ImageBucket>> {

    @BindView(R.id.image)
    RoundImageView mImage;
    @BindView(R.id.count)
    TextView mCount;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.count_selected)
    CountView mCountSelected;

    public ImagePicker2BucketViewHolder(@NonNull Host host) {
        super(host, R.layout.union_type_app_impl_image_picker_2_bucket);
    }

    @Override
    public void onBind(int position, DataObject<ImageData.ImageBucket> dataObject) {
        final ImageData.ImageBucket bucket = dataObject.object;
        // Both extras must be set, because data and unionTypeImageData are dereferenced below
        // without a null check.
        final ImageData data = dataObject.getExtObjectObject1(null);
        final UnionTypeImageData unionTypeImageData = dataObject.getExtObjectObject2(null);

        String imageUrl = null;
        if (bucket.cover != null) {
            imageUrl = bucket.cover.path;
            if (!TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("file://")) {
                imageUrl = "file://" + imageUrl;
            }
        }
        mImage.setUrl(imageUrl);
        mCount.setText(String.valueOf(bucket.imageInfos.size()));
        if (bucket.isAllBucket()) {
            mTitle.setText("\u6240\u6709\u7167\u7247");
        } else {
            mTitle.setText(bucket.name);
        }
        mCountSelected.setCount(data.getSelectedCountInBucket(bucket));
        // The background is reset in the else branch because holders are recycled; without the
        // reset, a row reused for another bucket would keep the grey highlight.
        if (Objects.equals(data.bucketSelected, bucket)) {
            itemView.setBackgroundColor(0xfff5f5f5);
        } else {
            itemView.setBackground(null);
        }

        ViewUtil.onClick(itemView, v -> unionTypeImageData.notifyOnBucketItemClick(ImagePicker2BucketViewHolder.this, bucket));
    }

}
