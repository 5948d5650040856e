/*
 * Decides which images appear in the picker and which of those may be picked. The default accepts
 * every image for display. It lets suggested images be picked, and blocks local ones that are not
 * an image MIME type or are too large, showing a tip for each.
 */
package com.evnotec.xiaomaiquan.common.multiimagepicker;

import androidx.annotation.NonNull;

import com.evnotec.xiaomaiquan.utils.TipUtil;

public interface MultiImageSelector {

    /**
     * 返回 true 接受该图片显示在列表中（但是部分无效或者不可选择的照片，即使在列表中显示，也无法选择）
     */
    boolean accept(@NonNull ImageData.ImageInfo imageInfo);

    /**
     * 返回 true 可以选择该图片
     */
    boolean canSelect(@NonNull ImageData.ImageInfo imageInfo);

    /**
     * accept and canSelect are meant to be called together by the dialog's inner selector, which
     * may veto before either runs.
     */
    class SimpleMultiImageSelector implements MultiImageSelector {

        @Override
        public boolean canSelect(@NonNull ImageData.ImageInfo imageInfo) {
            if (imageInfo.fromSuggest) {
                // 内容库来的素材，不处理
                return true;
            }

            if (!imageInfo.isImageMimeType()) {
                TipUtil.show("图片无效，无法选择");
                return false;
            }

            // The size check runs only once the MIME type has passed, so an invalid file shows
            // only the first tip.
            if (imageInfo.isImageMemorySizeTooLarge()) {
                TipUtil.show("图片过大，无法选择");
                return false;
            }

            return true;
        }

        @Override
        public boolean accept(@NonNull ImageData.ImageInfo imageInfo) {
            return true;
        }
    }

}
