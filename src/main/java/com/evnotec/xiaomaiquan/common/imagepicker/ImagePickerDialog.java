/*
 * Wraps the newer picker dialog, created without its strip, and translates its selector calls and
 * pick results into this package's image type. Conversion goes through an identity map, so an
 * imagepicker2 image always maps to the same object here. Identity-based lookups such as indexOf
 * therefore stay consistent between calls.
 */
package com.evnotec.xiaomaiquan.common.imagepicker;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evnotec.xiaomaiquan.common.imagepicker2.ImagePicker2Dialog;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The older image picker API, handed on to {@link ImagePicker2Dialog} (without the strip of
 * selected images): its images and the selector's arguments are given as this package's
 * ImageInfo, one per picked image, kept for the dialog's life.
 */
public class ImagePickerDialog {

    private final ImagePicker2Dialog mDialog;
    /**
     * IdentityHashMap keys on object identity rather than equals, so two distinct imagepicker2
     * images with equal fields get separate entries. Entries are never removed.
     */
    private final Map<com.evnotec.xiaomaiquan.common.imagepicker2.ImageData.ImageInfo, ImageData.ImageInfo> mInfos = new IdentityHashMap<>();

    public ImagePickerDialog(Activity activity, ViewGroup parentView) {
        mDialog = new ImagePicker2Dialog(activity, parentView, false);
    }

    public void setImageSelector(ImageSelector imageSelector) {
        // Each callback converts the whole selected list on every call. List order is kept, so
        // selectedIndex still points at the same image in the converted list.
        mDialog.setImageSelector(new com.evnotec.xiaomaiquan.common.imagepicker2.ImageSelector.SimpleImageSelector() {
            @Override
            public boolean canSelect(@NonNull List<com.evnotec.xiaomaiquan.common.imagepicker2.ImageData.ImageInfo> selectedImages,
                                     @NonNull com.evnotec.xiaomaiquan.common.imagepicker2.ImageData.ImageInfo targetImage) {
                return imageSelector.canSelect(convert(selectedImages), convert(targetImage));
            }

            @Override
            public boolean canDeselect(@NonNull List<com.evnotec.xiaomaiquan.common.imagepicker2.ImageData.ImageInfo> selectedImages, int selectedIndex,
                                       @NonNull com.evnotec.xiaomaiquan.common.imagepicker2.ImageData.ImageInfo targetImage) {
                return imageSelector.canDeselect(convert(selectedImages), selectedIndex, convert(targetImage));
            }

            @Override
            public boolean canFinishSelect(@NonNull List<com.evnotec.xiaomaiquan.common.imagepicker2.ImageData.ImageInfo> selectedImages) {
                return imageSelector.canFinishSelect(convert(selectedImages));
            }
        });
    }

    public void setOnImagePickListener(OnImagePickListener listener) {
        // The listener's boolean goes back to the newer dialog, which hides itself on true.
        mDialog.setOnImagePickListener(imageInfoList -> listener.onImagePick(convert(imageInfoList)));
    }

    /**
     * Only shows the wrapped dialog. Images start loading in the wrapped dialog's constructor, not
     * here.
     */
    public void show() {
        mDialog.show();
    }

    /**
     * Fields are copied only when an image is first seen, so later changes to the source image are
     * not reflected.
     */
    private ImageData.ImageInfo convert(com.evnotec.xiaomaiquan.common.imagepicker2.ImageData.ImageInfo from) {
        ImageData.ImageInfo to = mInfos.get(from);
        if (to == null) {
            to = new ImageData.ImageInfo();
            to.path = from.path;
            to.width = from.width;
            to.height = from.height;
            mInfos.put(from, to);
        }
        return to;
    }

    private List<ImageData.ImageInfo> convert(List<com.evnotec.xiaomaiquan.common.imagepicker2.ImageData.ImageInfo> from) {
        List<ImageData.ImageInfo> to = new ArrayList<>(from.size());
        for (com.evnotec.xiaomaiquan.common.imagepicker2.ImageData.ImageInfo info : from) {
            to.add(convert(info));
        }
        return to;
    }

    /**
     * Override either method; the picker calls onImagePick, which by default hands on to
     * onImagePicked. true closes the picker.
     */
    public abstract static class OnImagePickListener {

        public boolean onImagePick(@NonNull List<ImageData.ImageInfo> imageInfos) {
            return onImagePicked(imageInfos);
        }

        public boolean onImagePicked(List<ImageData.ImageInfo> list) {
            return true;
        }
    }
}
