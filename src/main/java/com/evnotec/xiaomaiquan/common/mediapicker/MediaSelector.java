/*
 * Defines the rules a media picker consults. They cover whether MediaLoader keeps a loaded entry,
 * whether an entry may be selected or deselected, whether selection may finish, and whether an
 * entry gets a blocking overlay. SimpleMediaSelector is the default MediaLoader uses when none is
 * given. It keeps every entry and allows either a single video or up to nine images, never a mix.
 * Its canSelect checks the size and duration limits and shows a tip when they fail, while
 * showBlockingOverlay applies the same kind and count rules without the size checks.
 */
package com.evnotec.xiaomaiquan.common.mediapicker;

import androidx.annotation.NonNull;

import com.evnotec.xiaomaiquan.utils.TipUtil;

import timber.log.Timber;

public interface MediaSelector {

    boolean accept(
            @NonNull MediaData.MediaInfo mediaInfo// 确定是否加载该 MediaInfo, 返回 true 时加载, 反之忽略
    );

    boolean canSelect(
            @NonNull MediaData mediaData,// 一共 mediaData.allImageInfosMap.size() 个，已选中 mediaData.mediaInfosSelected.size() 个，选中的大图有 mediaData.mediaInfosSelected; 可以通过提示信息告知用户不能继续选择的原因
            @NonNull MediaData.MediaInfo mediaInfo// 当前尝试选中的图
    );

    boolean canFinishSelect(
            @NonNull MediaData mediaData// 执行完成选择, 是否允许
    );

    boolean canDeselect(
            @NonNull MediaData mediaData,// 取消选择
            @NonNull MediaData.MediaInfo mediaInfo
    );

    boolean showBlockingOverlay(
            @NonNull MediaData mediaData,// 是否将该项覆盖显示不可选择的阻断层
            @NonNull MediaData.MediaInfo mediaInfo
    );

    class SimpleMediaSelector implements MediaSelector {

        @Override
        public boolean accept(
                @NonNull MediaData.MediaInfo mediaInfo
        ) {
            // Every entry is loaded, so all limits apply only at selection time.
            return true;
        }

        @Override
        public boolean canSelect(
                @NonNull MediaData mediaData,
                @NonNull MediaData.MediaInfo mediaInfo// 当前尝试选中的图
        ) {
            // On the first pick, an image needs only the decoded-size check, and a video needs the
            // file-size and duration checks. Anything of neither kind is refused.
            if (!mediaData.hasAnySelected()) {
                // 没有任何选中(即第一次选择), 需要同时检查图片的大小和分辨率或是视频文件的大小和时长
                if (mediaInfo.isImageMimeType()) {
                    if (mediaInfo.isImageMemorySizeTooLarge()) {
                        TipUtil.show("图片过大，无法选择");
                        return false;
                    }
                    return true;
                } else if (mediaInfo.isVideoMimeType()) {
                    if (mediaInfo.isVideoFileSizeTooLarge()) {
                        TipUtil.show("视频过大，无法选择");
                        return false;
                    }
                    if (mediaInfo.isVideoTimeTooShort() || mediaInfo.isVideoTimeTooLong()) {
                        TipUtil.show("请选择1-60s的视频");
                        return false;
                    }
                    return true;
                }

                // should not enter here
                Timber.e("error media info %s", mediaInfo);
                return false;
            }

            // 当前已有选择
            int totalSelected = mediaData.mediaInfosSelected.size();
            boolean imageSelected = mediaData.hasImageSelected();
            if (imageSelected) {
                // 已经选择了图片
                if (!mediaInfo.isImageMimeType()) {
                    return false;
                }

                // 当前尝试选择的是图片，检查已选择的数量
                if (totalSelected >= 9) {
                    // With nine items already selected, a tenth is refused without any tip.
                    return false;
                }

                if (mediaInfo.isImageMemorySizeTooLarge()) {
                    TipUtil.show("图片过大，无法选择");
                    return false;
                }
                return true;
            } else {
                // 已经选择了一个视屏（目前只能选取一个）
                if (mediaData.hasVideoSelected()) {
                    // With a video already selected, every further item is refused, whether image
                    // or video.
                    return false;
                }
                // should not enter here
                Timber.e("error selected media info, any valid image or valid video not found.");
            }

            // This is reached only when the selection holds neither an image nor a video.
            return false;
        }

        @Override
        public boolean canFinishSelect(
                @NonNull MediaData mediaData// 选择完成
        ) {
            // 至少需要选择一项
            return !mediaData.mediaInfosSelected.isEmpty();
        }

        @Override
        public boolean canDeselect(@NonNull MediaData mediaData, @NonNull MediaData.MediaInfo mediaInfo) {
            // Deselection is never blocked.
            return true;
        }

        @Override
        public boolean showBlockingOverlay(
                @NonNull MediaData mediaData,// 是否将该项覆盖显示不可选择的阻断层
                @NonNull MediaData.MediaInfo mediaInfo
        ) {
            // 已选中的项不显示阻断层
            if (mediaData.indexOfSelected(mediaInfo) >= 0) {
                return false;
            }
            // An item of neither kind is always blocked, even when the selection is empty.
            if (!mediaInfo.isImageMimeType() && !mediaInfo.isVideoMimeType()) {
                return true;
            }
            if (!mediaData.hasAnySelected()) {
                // 当前没有已选中的有效图，不显示阻断层
                // 必定只是 图片或者视频, 大小判断在 canSelect 中检查, 这里不需要检查
                return false;
            }
            if (mediaData.hasImageSelected()) {
                // 当前有已选的图片时，要检查其他图片的数量是否已经达到上限且当前尝试选择的是图片，否则就不需要阻断
                // 还可以选择
                if (mediaData.mediaInfosSelected.size() < 9
                        && mediaInfo.isImageMimeType()) {
                    return false;
                }
                // For example, with eight images selected another image stays open (8 < 9) while a
                // video is blocked. At nine selected, every unselected item is blocked.
                return true;
            } else {
                // 当前有已选的视频时，因为当前只允许选择一个，所以无论其他媒体资源都需要阻断
                if (mediaData.hasVideoSelected()) {
                    return true;
                }
            }

            // This fallback blocks when the selection holds neither an image nor a video.
            return true;
        }
    }

}
