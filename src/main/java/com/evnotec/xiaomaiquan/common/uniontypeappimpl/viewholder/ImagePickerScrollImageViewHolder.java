/*
 * Shows one picked image as a thumbnail with a delete button. onBind loads the image path through
 * Glide with fitCenter scaling. The delete button tells the ScrollImageViewLayout from the data
 * object's first extra slot which image to remove.
 */
package com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.ViewUtil;
import com.idonans.uniontype.Host;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.imagepicker2.ImageData;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.widget.ScrollImageViewLayout;

public class ImagePickerScrollImageViewHolder extends BaseViewHolder<DataObject<ImageData.ImageInfo>> {

    @BindView(R.id.image)
    ImageView mImage;
    @BindView(R.id.image_delete)
    ImageView imageDelete;

    public ImagePickerScrollImageViewHolder(@NonNull Host host) {
        super(host, R.layout.union_type_app_impl_image_picker_scroll_image);
    }

    @Override
    public void onBind(int position, DataObject<ImageData.ImageInfo> dataObject) {
        ImageData.ImageInfo imageInfo = dataObject.object;
        // This layout is only used when the delete button is clicked, so it is not touched during
        // bind itself.
        ScrollImageViewLayout scrollImageViewLayout = dataObject.getExtObjectObject1(null);

        RequestOptions requestOptions = new RequestOptions()
                .fitCenter();
        Glide.with(ContextUtil.getContext())
                .load(imageInfo.path)
                .apply(requestOptions)
                .into(mImage);

        // The click listener is set again on every bind, so a reused holder always reports the
        // image it currently shows, not an earlier one.
        ViewUtil.onClick(imageDelete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollImageViewLayout.notifyOnImageDelete(imageInfo);
            }
        });


    }

}
