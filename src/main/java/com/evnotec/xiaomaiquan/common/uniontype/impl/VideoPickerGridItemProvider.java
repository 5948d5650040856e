/*
 * Binds one video cell in a picker grid, showing the thumbnail from the VideoInfo's thumbnailPath
 * and a duration label. Binding requires the DataObject's first extra object to be the VideoData.
 * The millisecond duration is formatted as minutes:seconds or as hours:minutes:seconds.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Preconditions;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.common.videopicker.VideoData;
import com.evnotec.xiaomaiquan.common.view.WebImageView;

public class VideoPickerGridItemProvider extends BaseUnionTypeItemProvider<VideoData.VideoInfo> {

    public VideoPickerGridItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper,
                                    UnionTypeDataObject unionTypeDataObject,
                                    DataObject<VideoData.VideoInfo> dataObject) {
        Viewer viewer = new Viewer(helper);
        VideoData.VideoInfo videoInfo = dataObject.object;
        // Fails fast with a NullPointerException when no VideoData extra is attached. The value
        // itself is not used further here.
        Preconditions.checkNotNull((VideoData) dataObject.getExtObjectObject1(null));
        viewer.mImage.setUrl(videoInfo.thumbnailPath);

        // Integer division drops partial seconds, so 725999 ms becomes 725 s.
        int duration = videoInfo.duration / 1000;
        String durationString = null;
        // Below one hour the minutes are padded to two digits, so 725 s prints "12:05". From 3600
        // s the hours are unpadded, so 3725 s prints "1:02:05".
        if (duration < 60 * 60) {
            // 12:05
            durationString = String.format("%1$02d:%2$02d", duration / 60, duration % 60);
        } else {
            // 1:02:05
            durationString = String.format("%1$d:%2$02d:%3$02d", duration / 3600, duration % 3600 / 60, duration % 60);
        }
        viewer.mDurationText.setText(durationString);
    }

    @Override
    public int viewType() {
        return 29;
    }

    @Override
    public int layout() {
        return R.layout.union_type_video_picker_grid_item;
    }

    private class Viewer {
        private WebImageView mImage;
        private TextView mDurationText;

        private Viewer(BaseViewHolder helper) {
            mImage = helper.getView(R.id.image);
            mDurationText = helper.getView(R.id.tv_duration);
        }
    }
}
