/*
 * Renders one image cell in the picker grid and toggles its selection on tap. onBind draws the
 * selected or unselected state at once, based on whether the shared ImageData already holds the
 * image. It then attaches a touch listener that shrinks the cell while pressed, and a click
 * handler that asks data.imageSelector whether the change is allowed, updates
 * data.imageInfosSelected, animates the overlay and notifies UnionTypeImageData. Selection state
 * lives in ImageData rather than in the holder, so every cell reads and writes the same list.
 */
package com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.idonans.lang.util.DimenUtil;
import com.idonans.lang.util.ViewUtil;
import com.idonans.uniontype.Host;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.imagepicker2.ImageData;
import com.evnotec.xiaomaiquan.common.imagepicker2.UnionTypeImageData;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.view.WebImageView;

public class ImagePicker2GridViewHolder extends BaseViewHolder<DataObject<ImageData.ImageInfo>> {

    @BindView(R.id.image_container)
    ViewGroup mImageContainer;
    @BindView(R.id.image)
    WebImageView mImage;
    @BindView(R.id.overlay)
    View mOverlay;
    @BindView(R.id.border_view)
    View mBorderView;
    @BindView(R.id.flag_select)
    ImageView mFlagSelected;

    public ImagePicker2GridViewHolder(@NonNull Host host) {
        super(host, R.layout.union_type_app_impl_image_picker_2_grid);
    }

    @Override
    public void onBind(int position, DataObject<ImageData.ImageInfo> dataObject) {
        final ImageData.ImageInfo imageInfo = dataObject.object;
        final ImageData data = dataObject.getExtObjectObject1(null);
        final UnionTypeImageData unionTypeImageData = dataObject.getExtObjectObject2(null);

        mImage.setUrl(imageInfo.path);

        if (data.indexOfSelected(imageInfo) >= 0) {
            ViewUtil.setVisibilityIfChanged(mFlagSelected, View.VISIBLE);
            ViewUtil.setVisibilityIfChanged(mBorderView, View.VISIBLE);
            // Scale is reset instantly in both branches because a recycled cell may still be
            // shrunk from a press made while it showed another image.
            mImageContainer.animate().scaleX(1.0f).scaleY(1.0f).setDuration(0).start();
            mOverlay.animate().alpha(1.0f).setDuration(0).start();
        } else {
            ViewUtil.setVisibilityIfChanged(mFlagSelected, View.GONE);
            ViewUtil.setVisibilityIfChanged(mBorderView, View.GONE);
            mImageContainer.animate().scaleX(1.0f).scaleY(1.0f).setDuration(0).start();
            mOverlay.animate().alpha(0.0f).setDuration(0).start();
        }

        mImageContainer.setOnTouchListener((v, event) -> {
            final int containerWidth = mImageContainer.getWidth();
            final int containerHeight = mImageContainer.getHeight();
            // Before layout the width and height are zero, so the press animation is skipped
            // rather than dividing by zero.
            if (containerWidth > 0 && containerHeight > 0) {
                final int gap = DimenUtil.dp2px(10.0f);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Shrinks the cell by a fixed 10dp on each axis. For a 300px-wide cell
                        // with a 30px gap (10dp at 3x density), the scale is 270/300 = 0.9.
                        mImageContainer.animate().scaleX((containerWidth - gap) * 1f / containerWidth).scaleY((containerHeight - gap) * 1f / containerHeight).setDuration(DURATION).start();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        // The listener returns true, so the view never handles the event itself.
                        // It therefore calls performClick on ACTION_UP so the onClick handler
                        // still runs; ACTION_CANCEL only restores the size.
                        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            v.performClick();
                        }
                        mImageContainer.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
                        break;
                    }
                }
            }

            // 不影响 click 事件 (由 ViewUtil.onClick 提供)
            return true;
        });

        ViewUtil.onClick(mImageContainer, v -> {
            // Selection is looked up again at click time rather than taken from bind, because the
            // shared list may have changed since bind.
            int selectedIndex = data.indexOfSelected(imageInfo);
            if (selectedIndex >= 0) {
                // 已选中. 尝试取消选中
                final boolean canDeselect = data.imageSelector.canDeselect(data.imageInfosSelected, selectedIndex, imageInfo);
                // When the selector refuses, nothing changes and no listener is notified.
                if (canDeselect) {
                    data.imageInfosSelected.remove(imageInfo);
                    ViewUtil.setVisibilityIfChanged(mFlagSelected, View.GONE);
                    ViewUtil.setVisibilityIfChanged(mBorderView, View.GONE);
                    mOverlay.animate().alpha(0.0f).setDuration(DURATION).start();
                    unionTypeImageData.notifyOnGridItemDeselected(ImagePicker2GridViewHolder.this, imageInfo);
                }
            } else {
                // 尚未选中. 尝试选中
                final boolean canSelect = data.imageSelector.canSelect(data.imageInfosSelected, imageInfo);
                if (canSelect) {
                    data.imageInfosSelected.add(imageInfo);
                    ViewUtil.setVisibilityIfChanged(mFlagSelected, View.VISIBLE);
                    ViewUtil.setVisibilityIfChanged(mBorderView, View.VISIBLE);
                    mOverlay.animate().alpha(1.0f).setDuration(DURATION).start();
                    unionTypeImageData.notifyOnGridItemSelected(ImagePicker2GridViewHolder.this, imageInfo);
                }
            }
        });
    }

    /**
     * Length of the press and selection animations, in milliseconds, as setDuration expects.
     */
    private static final long DURATION = 120;

}
