/*
 * Loads a chat message's visual preview into this image view through Glide, choosing the source by
 * message type and rounding the result. setChatMessage is the only entry point. It derives a Uri
 * and builds matching RequestOptions, then starts the load into a DrawableImageViewTarget that
 * waits for layout. The Uri is the best image uri, the video cover, a static-map URL built from
 * the message's coordinates, or the server thumbnail for system like and comment notices. Image,
 * video and location previews use 16dp corners and a 16dp placeholder, while system notices use
 * 6dp. The static-map URL template is built once per view, in the constructor.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.idonans.lang.util.DimenUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.im.IMConstant;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;

import java.util.Locale;

import timber.log.Timber;

/**
 * 会话中的图片缩略图视图
 *
 * 用于支持图片的圆角化以及占位背景
 *
 */
public class IMImageView extends AppCompatImageView {

    /**
     * Gates the verbose Timber logs of the chosen uri or url.
     */
    private static final boolean DEBUG = Debug.isDebugWidget();

    /**
     * Edge length in pixels of the requested square static map, taken from DimenUtil.dp2px(200)
     * and written into the template's size parameter as width*height.
     */
    private final int mLocationImageSize = DimenUtil.dp2px(200);

    /**
     * Format template with five %s slots, filled in order: longitude, latitude, zoom, then
     * longitude and latitude again for the marker.
     */
    private final String mLocationThumbUrl;

    public IMImageView(Context context) {
        this(context, null);
    }

    public IMImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The size is concatenated here, so only the five %s slots are left for setChatMessage to
        // fill. For example, if dp2px(200) returns 600, the size part reads 600*600.
        mLocationThumbUrl = "https://restapi.amap.com/v3/staticmap?location=%s,%s&zoom=%s&size=" + mLocationImageSize + "*" + mLocationImageSize + "&markers=mid,0xFF0000,0:%s,%s&key=YOUR_AMAP_KEY";
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initFromAttributes(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {

    }

    // 圆角填充模式,图片居中裁剪展示
    public void setChatMessage(ChatMessage chatMessage) {
        // Both stay null for a null message or an unhandled type. The fallback below then loads a
        // null model with empty options, so no rounding, placeholder or error drawable applies.
        Uri uri = null;
        RequestOptions requestOptions = null;
        if (chatMessage != null) {
            if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_IMAGE) {
                uri = chatMessage.getImageBestUri();
                // Two transforms are registered. The WebpDrawable one wraps center-crop plus 16dp
                // rounding so animated WebP frames are cropped too, and the plain transform covers
                // decoded bitmaps. The same drawable serves as placeholder and as error drawable,
                // so a failed load still shows the rounded grey box.
                requestOptions = new RequestOptions()
                        .transform(WebpDrawable.class, new WebpDrawableTransformation(new MultiTransformation<Bitmap>(
                                new CenterCrop(),
                                new RoundedCorners(DimenUtil.dp2px(16))
                        )))
                        .transform(new CenterCrop(), new RoundedCorners(DimenUtil.dp2px(16)))
                        .placeholder(R.drawable.ic_common_rect_corners_16dp_fill_f2f4f5)
                        .error(R.drawable.ic_common_rect_corners_16dp_fill_f2f4f5);
            } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_VIDEO) {
                // Video messages show their cover image, styled exactly like image messages.
                uri = chatMessage.getVideoCoverBestUri();
                requestOptions = new RequestOptions()
                        .transform(WebpDrawable.class, new WebpDrawableTransformation(new MultiTransformation<Bitmap>(
                                new CenterCrop(),
                                new RoundedCorners(DimenUtil.dp2px(16))
                        )))
                        .transform(new CenterCrop(), new RoundedCorners(DimenUtil.dp2px(16)))
                        .placeholder(R.drawable.ic_common_rect_corners_16dp_fill_f2f4f5)
                        .error(R.drawable.ic_common_rect_corners_16dp_fill_f2f4f5);

                if (DEBUG) {
                    Timber.v("video message cover uri %s", uri);
                }
            } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_LOCATION) {
                // 静态地图缩略图地址
                String url = String.format(Locale.CHINA, mLocationThumbUrl,
                        chatMessage.msgLocationLng, chatMessage.msgLocationLat,
                        chatMessage.msgLocationZoom, chatMessage.msgLocationLng,
                        chatMessage.msgLocationLat);

                if (DEBUG) {
                    Timber.v("location thumb url %s", url);
                }

                // The formatted url fills lng, lat, zoom, lng, lat in the template's slot order.
                // For example, lng 116.4, lat 39.9 and zoom 15 give location=116.4,39.9, zoom=15
                // and a marker at 116.4,39.9.
                uri = Uri.parse(url);

                requestOptions = new RequestOptions()
                        .transform(WebpDrawable.class, new WebpDrawableTransformation(new MultiTransformation<Bitmap>(
                                new CenterCrop(),
                                new RoundedCorners(DimenUtil.dp2px(16))
                        )))
                        .transform(new CenterCrop(), new RoundedCorners(DimenUtil.dp2px(16)))
                        .placeholder(R.drawable.ic_common_rect_corners_16dp_fill_f2f4f5)
                        .error(R.drawable.ic_common_rect_corners_16dp_fill_f2f4f5);
            } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_SYSTEM_LIKE) {//系统通知
                // A missing server thumbnail leaves uri null, and Glide then shows the 6dp error
                // drawable in place of an image.
                if (chatMessage.msgUgcServerThumb != null) {
                    uri = Uri.parse(chatMessage.msgUgcServerThumb);
                }

                if (DEBUG) {
                    Timber.v("MESSAGE_TYPE_SYSTEM_LIKE uri:%s", uri);
                }

                // System notices use smaller 6dp corners, with the matching 6dp placeholder and
                // error drawable.
                requestOptions = new RequestOptions()
                        .transform(WebpDrawable.class, new WebpDrawableTransformation(new MultiTransformation<Bitmap>(
                                new CenterCrop(),
                                new RoundedCorners(DimenUtil.dp2px(6))
                        )))
                        .transform(new CenterCrop(), new RoundedCorners(DimenUtil.dp2px(6)))
                        .placeholder(R.drawable.ic_common_rect_corners_6dp_fill_f2f4f5)
                        .error(R.drawable.ic_common_rect_corners_6dp_fill_f2f4f5);
            }  else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_SYSTEM_COMMENTS) {//系统评论
                // Same null handling as the like notice: without a thumbnail, the 6dp error
                // drawable is shown.
                if (chatMessage.msgUgcServerThumb != null) {
                    uri = Uri.parse(chatMessage.msgUgcServerThumb);
                }

                if (DEBUG) {
                    Timber.v("MESSAGE_TYPE_SYSTEM_COMMENTS uri:%s", uri);
                }

                requestOptions = new RequestOptions()
                        .transform(WebpDrawable.class, new WebpDrawableTransformation(new MultiTransformation<Bitmap>(
                                new CenterCrop(),
                                new RoundedCorners(DimenUtil.dp2px(6))
                        )))
                        .transform(new CenterCrop(), new RoundedCorners(DimenUtil.dp2px(6)))
                        .placeholder(R.drawable.ic_common_rect_corners_6dp_fill_f2f4f5)
                        .error(R.drawable.ic_common_rect_corners_6dp_fill_f2f4f5);
            }
        }

        // apply is given empty options rather than null when the message is null or its type is
        // unhandled.
        if (requestOptions == null) {
            requestOptions = new RequestOptions();
        }

        // forceLayout marks this view dirty, and waitForLayout makes the target read its size only
        // after the next layout pass, which requestLayout below schedules. The load's target size
        // therefore comes from that pass, not from the view's current measurements.
        forceLayout();

        DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(this);
        imageViewTarget.waitForLayout();
        Glide.with(getContext())
                .load(uri)
                .apply(requestOptions)
                .into(imageViewTarget);

        requestLayout();
    }
}
