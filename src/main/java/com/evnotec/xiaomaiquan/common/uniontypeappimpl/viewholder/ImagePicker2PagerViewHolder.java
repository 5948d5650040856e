/*
 * Shows one picked image in a zoomable pager page and reports taps back to the picker. onBind
 * reads the image info from the data object, loads its path through Glide scaled to fit inside the
 * PhotoView, and sets a tap listener that passes this holder and that image to the picker held in
 * the second extra slot.
 */
package com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.idonans.lang.util.ContextUtil;
import com.idonans.uniontype.Host;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.imagepicker2.ImageData;
import com.evnotec.xiaomaiquan.common.imagepicker2.UnionTypeImageData;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;

public class ImagePicker2PagerViewHolder extends BaseViewHolder<DataObject<ImageData.ImageInfo>> {

    @BindView(R.id.image)
    PhotoView mImage;

    public ImagePicker2PagerViewHolder(@NonNull Host host) {
        super(host, R.layout.union_type_app_impl_image_picker_2_pager);
    }

    @Override
    public void onBind(int position, DataObject<ImageData.ImageInfo> imageInfoDataObject) {
        ImageData.ImageInfo imageInfo = imageInfoDataObject.object;
        ImageData imageData = imageInfoDataObject.getExtObjectObject1(null);
        // The tap listener below calls this picker with no null check, so this slot has to be
        // filled for taps to be handled.
        UnionTypeImageData pickerUnionTypeImageData = imageInfoDataObject.getExtObjectObject2(null);

        RequestOptions requestOptions = new RequestOptions()
                .centerInside();
        Glide.with(ContextUtil.getContext())
                .load(imageInfo.path)
                .apply(requestOptions)
                .into(mImage);

        // The listener is replaced on every bind, so a reused holder reports the image from its
        // latest bind.
        mImage.setOnViewTapListener((view, x, y) -> {
            pickerUnionTypeImageData.notifyOnPagerItemClick(ImagePicker2PagerViewHolder.this, imageInfo);
        });
    }

}
