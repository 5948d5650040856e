/*
 * Feeds UGCData posts to a paged RecyclerView and drives playback in its MeetViewHolder pages.
 * Each post's type code picks the holder class. The first page shown is activated once, on bind,
 * if the owning MeetFragment is really resumed. A detached page is deactivated unless a single
 * skip was requested, and preLoadNextItem warms caches for the post after the current one.
 * mFirstIn and mFirstPosition are state shared by setFirstItem, syncDatas and onBindViewHolder.
 */
package com.evnotec.xiaomaiquan.moudle.meet;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnotec.xiaomaiquan.KQApplication;
import com.evnotec.xiaomaiquan.common.EasyRecycleRootView;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;
import com.evnotec.xiaomaiquan.common.player.AudioPlayerManager;
import com.evnotec.xiaomaiquan.common.player.VideoPlayerManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MeetRecycleViewAdapter extends EasyRecycleViewAdapter<UGCData> {

    /**
     * Held weakly so the adapter does not keep a destroyed fragment alive; a cleared reference
     * reads as not resumed.
     */
    private final WeakReference<MeetFragment> mMeetFragmentRef;
    /**
     * Position to activate on its next bind while mFirstIn is set; it stays 0 unless setFirstItem
     * changes it.
     */
    private int mFirstPosition;
    /**
     * One-shot flag, set by setFirstItem or by loading data into an empty list and cleared by the
     * first bind of mFirstPosition.
     */
    private boolean mFirstIn;
    /**
     * When true, the next detach skips deactive once and then clears the flag.
     */
    private boolean mIgnoreDeactive;

    public MeetRecycleViewAdapter(MeetFragment fragment) {
        mMeetFragmentRef = new WeakReference<>(fragment);
        mFirstPosition = 0;
    }

    public void setFirstItem(int itemPosition) {
        this.mFirstPosition = itemPosition;
        mFirstIn = true;
    }

    @Override
    public void syncDatas(ArrayList<UGCData> datas) {
        // Null is ignored and the current list is kept; any other list, even an empty one,
        // replaces the contents. Only a load into an empty list re-arms mFirstIn, so a refresh
        // that replaces existing posts does not auto-activate a page.
        if (datas != null) {
            if (mDatas.size() == 0) {
                mFirstIn = true;
            }
            mDatas.clear();
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    private boolean isMeetFragmentRealResumed() {
        MeetFragment fragment = mMeetFragmentRef.get();
        if (fragment == null) {
            return false;
        }
        return fragment.isRealResumed();

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The flag is cleared even when the fragment is not resumed, so a page bound while the
        // fragment is hidden is never activated by this path later. The cast requires every holder
        // to be a MeetViewHolder.
        if (mFirstIn && position == mFirstPosition) {
            mFirstIn = false;
            if (isMeetFragmentRealResumed()) {
                ((MeetViewHolder) holder).active();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The post's type code is used as the view type, so onCreateViewHolder receives it
        // unchanged.
        return mDatas.get(position).type;
    }

    @NonNull
    @Override
    public EasyRecycleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EasyRecycleViewHolder holder;
        EasyRecycleRootView rootView = new EasyRecycleRootView(parent.getContext());
        // 1: text, 2: image, 3: voice, 4 and anything else: video
        switch (viewType) {
            case 1:
                holder = new UGCTextItemViewHolder(rootView);
                break;
            case 2:
                holder = new UGCImageItemViewHolder(rootView);
                break;
            case 3:
                holder = new UGCVoiceItemViewHolder(rootView);
                break;
            case 4:
                holder = new UGCVideoItemViewHolder(rootView);
                break;
            default:
                holder = new UGCVideoItemViewHolder(rootView);
        }
        return holder;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Detaching a page stops its playback unless ignoreDeactive was called first. The request
        // covers only one detach: after ignoreDeactive, the first of two detaches is skipped and
        // the second holder is deactivated.
        if (!mIgnoreDeactive) {
            ((MeetViewHolder) holder).deactive();
        } else {
            mIgnoreDeactive = false;
        }
    }

    public void ignoreDeactive() {
        mIgnoreDeactive = true;
    }

    @Override
    public void preLoadNextItem(int currentItem) {
        // The check uses next > 0, so currentItem -1 (next 0) preloads nothing. With 5 posts and
        // currentItem 4, next is 5, which is out of range, so nothing loads.
        int next = currentItem + 1;
        if (next > 0 && next < mDatas.size()) {
            UGCData data = mDatas.get(next);
            if (data != null) {
                // Each case warms only the non-empty URLs of the attachments that type uses,
                // through Glide for images and the shared audio and video managers for media;
                // other types preload nothing.
                switch (data.type) {
                    case 1:
                        if (data.bg_image != null && !TextUtils.isEmpty(data.bg_image.url)) {
                            Glide.with(KQApplication.getApp()).asBitmap().load(data.bg_image.url).preload();
                        }
                        if (data.bg_music != null && !TextUtils.isEmpty(data.bg_music.url)) {
                            AudioPlayerManager.getInstance().preload(data.bg_music.url);
                        }
                        break;
                    case 2:
                        if (data.video != null && !TextUtils.isEmpty(data.video.url)) {
                            VideoPlayerManager.getInstance().preload(data.video.url);
                        }
                        if (data.video != null && !TextUtils.isEmpty(data.video.thumb)) {
                            Glide.with(KQApplication.getApp()).asBitmap().load(data.video.thumb).preload();
                        }
                        if (data.bg_music != null && !TextUtils.isEmpty(data.bg_music.url)) {
                            AudioPlayerManager.getInstance().preload(data.bg_music.url);
                        }
                        break;
                    case 3:
                        if (data.bg_image != null && !TextUtils.isEmpty(data.bg_image.url)) {
                            Glide.with(KQApplication.getApp()).asBitmap().load(data.bg_image.url).preload();
                        }
                        if (data.voice != null && !TextUtils.isEmpty(data.voice.url)) {
                            AudioPlayerManager.getInstance().preload(data.voice.url);
                        }
                        break;
                    case 4:
                        if (data.video != null && !TextUtils.isEmpty(data.video.url)) {
                            VideoPlayerManager.getInstance().preload(data.video.url);
                        }
                        if (data.video != null && !TextUtils.isEmpty(data.video.thumb)) {
                            Glide.with(KQApplication.getApp()).asBitmap().load(data.video.thumb).preload();
                        }
                        break;
                    default:
                }
            }
        }
    }
}
