/*
 * Builds one dialog whose content view holds three lists: a four-column grid, a bucket list and a
 * horizontal snapping pager, the latter two starting hidden. The constructor starts a MediaLoader
 * with this dialog as its callback. Until onLoadFinish posts the result to the UI thread,
 * mMediaData stays null, so each path that can run earlier checks for null and the send button
 * starts disabled. The lists and the selection share that one MediaData: showBucket writes its
 * bucketSelected, showPager reads it, and the send logic reads its selected list and selector.
 */
package com.evnotec.xiaomaiquan.common.mediapicker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.idonans.backstack.ViewBackLayer;
import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.DimenUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.player.RealLifecycleRecyclerViewMediaPlayersManager;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.Host;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.widget.GridItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of the device's images and videos (MediaData.MediaLoader, default MediaSelector: up to 9
 * images or one video): a grid of the selected bucket (the flag selects, the item opens the
 * pager), a bucket list (tap the title) and a pager (videos play; a tap on an image closes it).
 * 发送 hands the selection to the OnMediaPickListener.
 */
public class MediaPickerDialog implements MediaData.MediaLoaderCallback, ViewBackLayer.OnBackPressedListener {

    private final ViewDialog mViewDialog;
    private final RealLifecycleRecyclerViewMediaPlayersManager mMediaPlayersManager;
    private MediaData.MediaLoader mMediaLoader;

    private final TextView mTitle;
    private final TextView mSubmit;
    private final UnionTypeAdapter mGridAdapter;
    private final RecyclerView mBucketRecyclerView;
    private final UnionTypeAdapter mBucketAdapter;
    private final RecyclerView mPagerRecyclerView;
    private final UnionTypeAdapter mPagerAdapter;

    @Nullable
    private MediaData mMediaData;
    private OnMediaPickListener mOnMediaPickListener;

    public MediaPickerDialog(Lifecycle lifecycle, Activity activity, ViewGroup parentView) {
        mMediaPlayersManager = new RealLifecycleRecyclerViewMediaPlayersManager(lifecycle);
        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_media_picker_dialog)
                .setOnHideListener(immediately -> {
                    // Runs on every hide, including after a successful pick, so the loader is
                    // closed and the players are stopped however the dialog goes away;
                    // mMediaLoader is assigned later in the constructor, before the dialog can be
                    // shown.
                    mMediaLoader.close();
                    mMediaPlayersManager.requestStopAllAutoOncePlayerExcept(null);
                })
                .setOnBackPressedListener(this)
                .setParentView(parentView)
                .dimBackground(true)
                .create();
        View contentView = mViewDialog.getContentView();

        mTitle = contentView.findViewById(R.id.grid_top_bar_title);
        mSubmit = contentView.findViewById(R.id.grid_top_bar_submit);
        RecyclerView gridRecyclerView = contentView.findViewById(R.id.grid_recycler_view);
        gridRecyclerView.setLayoutManager(new GridLayoutManager(gridRecyclerView.getContext(), 4));
        gridRecyclerView.addItemDecoration(new GridItemDecoration(4, DimenUtil.dp2px(2.0f), false));
        mGridAdapter = new UnionTypeAdapter(Host.Factory.create(activity), gridRecyclerView);
        mGridAdapter.setOnItemClickListener((adapter, view, position) -> showPager(position));
        // A child click (the selection flag) does not change the selection here; it only refreshes
        // the send label and enabled state from MediaData.
        mGridAdapter.setOnItemChildClickListener((adapter, view, position) -> syncSubmitStatus());
        gridRecyclerView.setAdapter(mGridAdapter);

        mBucketRecyclerView = contentView.findViewById(R.id.bucket_recycler_view);
        mBucketRecyclerView.setLayoutManager(new LinearLayoutManager(mBucketRecyclerView.getContext()));
        mBucketAdapter = new UnionTypeAdapter(Host.Factory.create(activity), mBucketRecyclerView);
        mBucketAdapter.setOnItemClickListener((adapter, view, position) -> {
            UnionTypeDataObject item = mBucketAdapter.getItem(position);
            if (mMediaData != null && item != null) {
                // Bucket items wrap a MediaBucket (built in onLoadFinish), hence the cast; the
                // list is hidden even when nothing has loaded yet.
                showBucket((MediaData.MediaBucket) item.dataObject.object);
            }
            ViewUtil.setVisibilityIfChanged(mBucketRecyclerView, View.GONE);
        });
        mBucketRecyclerView.setAdapter(mBucketAdapter);
        ViewUtil.setVisibilityIfChanged(mBucketRecyclerView, View.GONE);

        mPagerRecyclerView = contentView.findViewById(R.id.pager_recycler_view);
        mPagerRecyclerView.setLayoutManager(new LinearLayoutManager(mPagerRecyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(mPagerRecyclerView);
        // The players manager follows the pager list and is handed to its adapter; hidePager and
        // the hide listener ask it to stop its players.
        mMediaPlayersManager.attachRecyclerView(mPagerRecyclerView);
        mPagerAdapter = new UnionTypeAdapter(Host.Factory.create(activity), mPagerRecyclerView);
        mPagerAdapter.setMediaPlayersManager(mMediaPlayersManager);
        mPagerAdapter.setOnItemClickListener((adapter, view, position) -> hidePager());
        mPagerRecyclerView.setAdapter(mPagerAdapter);
        ViewUtil.setVisibilityIfChanged(mPagerRecyclerView, View.GONE);

        ViewUtil.onClick(contentView.findViewById(R.id.grid_top_bar_close), v -> hide());
        ViewUtil.onClick(mTitle, v -> ViewUtil.setVisibilityIfChanged(mBucketRecyclerView,
                mBucketRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        ViewUtil.onClick(mSubmit, v -> requestFinishPick());
        // Before loading ends mMediaData is null, so this sets the label to 发送 and disables the
        // button.
        syncSubmitStatus();

        // Started last, after every view and adapter exists, because onLoadFinish fills the bucket
        // and grid adapters.
        mMediaLoader = new MediaData.MediaLoader(this, null);
        mMediaLoader.start();
    }

    public void setOnMediaPickListener(OnMediaPickListener listener) {
        mOnMediaPickListener = listener;
    }

    public void show() {
        mViewDialog.show();
    }

    public void hide() {
        mViewDialog.hide(false);
    }

    @Override
    public void onLoadFinish(@NonNull MediaData mediaData) {
        // The loader may call back off the UI thread, so all view and mMediaData changes are
        // posted to it.
        Threads.runOnUi(() -> {
            mMediaData = mediaData;
            List<UnionTypeDataObject> buckets = new ArrayList<>();
            for (MediaData.MediaBucket bucket : mediaData.allSubBuckets) {
                // Every bucket item also carries the whole MediaData as its first extra object.
                buckets.add(new UnionTypeDataObject(42, new DataObject<>(bucket).putExtObjectObject1(mediaData)));
            }
            mBucketAdapter.setNewData(buckets);
            // The grid opens on allImageInfosBucket; this call also sets bucketSelected, which
            // showPager needs.
            showBucket(mediaData.allImageInfosBucket);
        });
    }

    private void showBucket(MediaData.MediaBucket bucket) {
        // No null check: this is reached only from onLoadFinish and from a bucket click that has
        // checked mMediaData.
        mMediaData.bucketSelected = bucket;
        // The all-media bucket is titled 所有照片; any other bucket shows its own name.
        mTitle.setText(bucket.allMediaInfos ? "所有照片" : bucket.name);
        List<UnionTypeDataObject> items = new ArrayList<>();
        for (MediaData.MediaInfo mediaInfo : bucket.mediaInfos) {
            items.add(new UnionTypeDataObject(41, new DataObject<>(mediaInfo).putExtObjectObject1(mMediaData)));
        }
        mGridAdapter.setNewData(items);
        syncSubmitStatus();
    }

    /**
     * Pages over the selected bucket, opened at position; a video there starts playing.
     */
    private void showPager(int position) {
        if (mMediaData == null || mMediaData.bucketSelected == null) {
            return;
        }
        List<UnionTypeDataObject> items = new ArrayList<>();
        List<MediaData.MediaInfo> mediaInfos = mMediaData.bucketSelected.mediaInfos;
        for (int i = 0; i < mediaInfos.size(); i++) {
            MediaData.MediaInfo mediaInfo = mediaInfos.get(i);
            // Type 44 for videos and 43 otherwise; only index == position gets extra boolean true,
            // e.g. opening position 2 of a five-item bucket flags index 2 alone.
            items.add(new UnionTypeDataObject(mediaInfo.isVideoMimeType() ? 44 : 43,
                    new DataObject<>(mediaInfo).putExtObjectObject1(mMediaData).putExtObjectBoolean1(i == position)));
        }
        mPagerAdapter.setNewData(items);
        // Scrolled before being made visible, so the pager appears at the tapped item rather than
        // at index 0.
        mPagerRecyclerView.scrollToPosition(position);
        ViewUtil.setVisibilityIfChanged(mPagerRecyclerView, View.VISIBLE);
    }

    private void hidePager() {
        mMediaPlayersManager.requestStopAllAutoOncePlayerExcept(null);
        ViewUtil.setVisibilityIfChanged(mPagerRecyclerView, View.GONE);
    }

    private void syncSubmitStatus() {
        int count = mMediaData == null ? 0 : mMediaData.mediaInfosSelected.size();
        // E.g. 0 selected shows 发送 and 3 selected shows 发送(3).
        mSubmit.setText(count == 0 ? "发送" : "发送(" + count + ")");
        // Whether sending is allowed is left to the MediaData's selector, not to the count; with
        // no data the button is disabled.
        mSubmit.setEnabled(mMediaData != null && mMediaData.mediaSelector.canFinishSelect(mMediaData));
    }

    private void requestFinishPick() {
        // The selector is asked again rather than relying on the button's enabled state; nothing
        // happens until data has loaded and a listener is set.
        if (mMediaData == null || mOnMediaPickListener == null || !mMediaData.mediaSelector.canFinishSelect(mMediaData)) {
            return;
        }
        // The listener gets a copy of the selected list, so changes it makes don't touch the
        // picker's selection; the picker stays open unless the listener returns true.
        if (mOnMediaPickListener.onMediaPick(new ArrayList<>(mMediaData.mediaInfosSelected))) {
            hide();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the innermost layer first: the pager, then the bucket list.
        if (mPagerRecyclerView.getVisibility() == View.VISIBLE) {
            hidePager();
            return true;
        }
        if (mBucketRecyclerView.getVisibility() == View.VISIBLE) {
            ViewUtil.setVisibilityIfChanged(mBucketRecyclerView, View.GONE);
            return true;
        }
        // false leaves the back press unconsumed, so the dialog's own handling applies.
        return false;
    }

    public interface OnMediaPickListener {
        /**
         * true closes the picker.
         */
        boolean onMediaPick(@NonNull List<MediaData.MediaInfo> mediaInfoList);
    }
}
