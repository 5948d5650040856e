/*
 * Immutable event that carries the outcome of a media pick: a video, an image, or nothing, since
 * both fields may be null and the receiver checks the image first.
 */
package com.evnotec.xiaomaiquan.moudle.chat.mediaselector;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.moudle.publish.bean.PictureBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.PublishDataBean;

public class MediaSelectorFinishEvent {
    @Nullable
    public final PublishDataBean videoObject; // 视频选择器选择结果
    @Nullable
    public final PictureBean imageObject; // 图片选择结果

    public MediaSelectorFinishEvent( @Nullable PublishDataBean videoObject, @Nullable PictureBean imageObject) {
        this.videoObject = videoObject;
        this.imageObject = imageObject;
    }
}
