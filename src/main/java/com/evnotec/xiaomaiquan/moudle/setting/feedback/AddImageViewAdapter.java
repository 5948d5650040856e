/*
 * Shows the picked images and an add slot in a RecyclerView, where a null entry in the data list
 * marks the add slot. getItemViewType turns each position into a type, and onCreateViewHolder
 * builds a wrap-content frame and hands it to ImageHolder or AddHolder. Each holder's bindData
 * wires its clicks to the single OnImageOrAddClickListener stored on the adapter. Image cells
 * report the tapped ImageInfo for preview or deletion, while the add slot reports only that it was
 * tapped. The listener may be unset, and every click checks for null before calling it.
 */
package com.evnotec.xiaomaiquan.moudle.setting.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;
import com.evnotec.xiaomaiquan.common.imagepicker.ImageData;
import com.evnotec.xiaomaiquan.widget.RoundWebImageView;

public class AddImageViewAdapter extends EasyRecycleViewAdapter<ImageData.ImageInfo> {
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 means a real image; every other type, including the 2 that getItemViewType
        // returns for null entries, falls through to the add slot holder.
        if (viewType == 1)
        {
            FrameLayout linearLayout = new FrameLayout(parent.getContext());
            // -2 is WRAP_CONTENT for both width and height, so each cell takes the size of its
            // inflated item.
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            return new ImageHolder(linearLayout);
        }
        FrameLayout linearLayout = new FrameLayout(parent.getContext());
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        return new AddHolder(linearLayout);
    }


    @Override
    public int getItemViewType(int position) {
        // A null entry is the add slot, so data [imgA, imgB, null] gives types 1, 1, 2; callers
        // put the null where the add button should appear.
        if(mDatas.get(position)==null)
        {
            return 2;
        }
        return 1;
    }

    /**
     * Holder for a real image cell; it finds image and delete_bt by id inside the frame it is
     * given, and both ids come from item_add_image_view_layout.
     */
    class ImageHolder extends EasyRecycleViewHolder<ImageData.ImageInfo> {
        private Context mContext;

        private RoundWebImageView image;
        private View delete_bt;

        public ImageHolder(@NonNull ViewGroup parent) {
            super(parent);
             mContext = parent.getContext();
            image      = (RoundWebImageView) parent.findViewById(R.id.image);
            delete_bt  = ((View) parent.findViewById(R.id.delete_bt));

        }

        @Override
        public void bindData(ImageData.ImageInfo data) {
            // Listeners are set again on each bind, so a recycled holder reports the data it shows
            // now rather than what it held before.
            image.load(data.path);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onImageOrAddClickListener!=null)
                        onImageOrAddClickListener.onImageClick(                    data);
                }
            });
            delete_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onImageOrAddClickListener!=null)
                        onImageOrAddClickListener.onDeleteClick(data);
                }
            });
        }

        @Override
        public View getContentView(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item_add_image_view_layout, parent, false);
        }
    }

    /**
     * Holder for the add slot; it ignores the bound data, which is null for this slot, and only
     * forwards taps on its image view.
     */
    class AddHolder extends EasyRecycleViewHolder<ImageData.ImageInfo> {
        private Context mContext;

        private RoundWebImageView image;

        public AddHolder(@NonNull ViewGroup parent) {
            super(parent);
            mContext = parent.getContext();
            image      = (RoundWebImageView) parent.findViewById(R.id.image);

        }

        @Override
        public void bindData(ImageData.ImageInfo data) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onImageOrAddClickListener!=null)
                        onImageOrAddClickListener.onAdddClick();
                }
            });
        }

        @Override
        public View getContentView(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item_add_image_empty_layout, parent, false);
        }
    }


    /**
     * Shared by both holders; it stays null until setOnImageOrAddClickListener is called, and
     * until then clicks do nothing.
     */
    private OnImageOrAddClickListener onImageOrAddClickListener;

    public void setOnImageOrAddClickListener(OnImageOrAddClickListener onImageOrAddClickListener) {
        this.onImageOrAddClickListener = onImageOrAddClickListener;
    }

    public  interface OnImageOrAddClickListener {
        /**
         * 点击添加图片后回调
         */
        void onAdddClick();

        /**
         * 点击图片回调（预览）
         */
        void onImageClick(ImageData.ImageInfo image);

        /**
         * 删除图片
         * @param imageInfo
         */
        void onDeleteClick(ImageData.ImageInfo imageInfo);
    }
}
