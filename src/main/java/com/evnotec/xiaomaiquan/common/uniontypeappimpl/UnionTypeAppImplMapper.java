/*
 * Builds the table that maps each integer view type to the constructor of the holder that renders
 * it: one IM conversation row, two sets of four UGC post rows, three image-picker rows and one
 * scroll-image row. The class extends UnionTypeLoadingStatus and fills the table through the
 * inherited put, all inside the constructor, so an instance is complete once constructed and needs
 * no further calls. Each of the thirteen constants, 1 to 13, is registered exactly once.
 */
package com.evnotec.xiaomaiquan.common.uniontypeappimpl;

import com.idonans.dynamic.uniontype.loadingstatus.UnionTypeLoadingStatus;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.IMConversationViewHolder;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.ImagePicker2BucketViewHolder;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.ImagePicker2GridViewHolder;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.ImagePicker2PagerViewHolder;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.ImagePickerScrollImageViewHolder;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.UgcImageClassicViewHolder;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.UgcImageViewHolder;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.UgcTextClassicViewHolder;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.UgcTextViewHolder;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.UgcVideoClassicViewHolder;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.UgcVideoViewHolder;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.UgcVoiceClassicViewHolder;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.UgcVoiceViewHolder;

public class UnionTypeAppImplMapper extends UnionTypeLoadingStatus {

    /**
     * Type keys are plain ints. Adding a type means declaring a new distinct constant here and a
     * matching put in the constructor; without the put, no holder is registered for that key.
     */
    public static final int UNION_TYPE_APP_IMPL_IM_CONVERSATION = 1;

    /**
     * Keys 2 to 5 select the classic layouts, and keys 6 to 9 the plain ones, for the same four
     * content kinds: text, image, voice and video.
     */
    public static final int UNION_TYPE_APP_IMPL_UGC_TEXT_CLASSIC = 2;
    public static final int UNION_TYPE_APP_IMPL_UGC_IMAGE_CLASSIC = 3;
    public static final int UNION_TYPE_APP_IMPL_UGC_VOICE_CLASSIC = 4;
    public static final int UNION_TYPE_APP_IMPL_UGC_VIDEO_CLASSIC = 5;

    public static final int UNION_TYPE_APP_IMPL_UGC_TEXT = 6;
    public static final int UNION_TYPE_APP_IMPL_UGC_IMAGE = 7;
    public static final int UNION_TYPE_APP_IMPL_UGC_VOICE = 8;
    public static final int UNION_TYPE_APP_IMPL_UGC_VIDEO = 9;

    /**
     * Keys 10 and 11 map to the grid cell and bucket row holders of the second image picker; key
     * 12 maps to its pager holder.
     */
    public static final int UNION_TYPE_IMAGE_PICKER_2_GRID = 10;
    public static final int UNION_TYPE_IMAGE_PICKER_2_BUCKET = 11;
    public static final int UNION_TYPE_IMAGE_PICKER_2_PAGER = 12;

    public static final int UNION_TYPE_IMAGE_SCROLL_IMAGE = 13;

    public UnionTypeAppImplMapper() {
        put(UNION_TYPE_APP_IMPL_IM_CONVERSATION, IMConversationViewHolder::new);

        put(UNION_TYPE_APP_IMPL_UGC_TEXT_CLASSIC, UgcTextClassicViewHolder::new);
        put(UNION_TYPE_APP_IMPL_UGC_IMAGE_CLASSIC, UgcImageClassicViewHolder::new);
        put(UNION_TYPE_APP_IMPL_UGC_VOICE_CLASSIC, UgcVoiceClassicViewHolder::new);
        put(UNION_TYPE_APP_IMPL_UGC_VIDEO_CLASSIC, UgcVideoClassicViewHolder::new);

        put(UNION_TYPE_APP_IMPL_UGC_TEXT, UgcTextViewHolder::new);
        put(UNION_TYPE_APP_IMPL_UGC_IMAGE, UgcImageViewHolder::new);
        put(UNION_TYPE_APP_IMPL_UGC_VOICE, UgcVoiceViewHolder::new);
        put(UNION_TYPE_APP_IMPL_UGC_VIDEO, UgcVideoViewHolder::new);

        put(UNION_TYPE_IMAGE_PICKER_2_GRID, ImagePicker2GridViewHolder::new);
        put(UNION_TYPE_IMAGE_PICKER_2_BUCKET, ImagePicker2BucketViewHolder::new);
        put(UNION_TYPE_IMAGE_PICKER_2_PAGER, ImagePicker2PagerViewHolder::new);

        put(UNION_TYPE_IMAGE_SCROLL_IMAGE, ImagePickerScrollImageViewHolder::new);
    }

}
