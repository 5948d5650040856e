/*
 * One track row shows a cover, title, singer, a play/pause icon and a collect view that slides
 * sideways while the track is open. The bound bean is stored as a tag on the collect view. Both
 * the deferred slide and the server reply check that tag, so a holder recycled for another track
 * is left untouched. The use button reports the track with start time 0. The collect button asks
 * the server to change the favourite, then updates the bean, the view, the listener, a toast and
 * an EventBus event.
 */
package com.evnotec.xiaomaiquan.moudle.publish.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;
import com.evnotec.xiaomaiquan.moudle.publish.bean.CollectMusicRequestBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.moudle.publish.event.MusicCollectEvent;
import com.evnotec.xiaomaiquan.moudle.publish.util.MusicSelectListener;
import com.evnotec.xiaomaiquan.moudle.publish.view.MusicCollectView;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.evnotec.xiaomaiquan.net.XmqRequest;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.widget.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MusicHolder extends EasyRecycleViewHolder<MusicFileBean> {

    private CircleImageView title_image;
    private TextView title_name;
    private TextView music_author;
    /**
     * Carries the bound bean as its R.id.music_bt tag. Every deferred callback compares against
     * this tag.
     */
    private MusicCollectView music_bt;
    private MusicSelectListener musicSelectListener;
    private OnMusicCollectListener onMusicCollectListener;
    private ImageView play_image;

    /**
     * The ids are looked up inside the container, so the row layout must be in it once
     * super(parent) returns.
     */
    public MusicHolder(ViewGroup parent) {
        super(parent);
        title_image = parent.findViewById(R.id.title_image);
        title_name = parent.findViewById(R.id.title_name);
        music_author = parent.findViewById(R.id.music_author);
        music_bt = parent.findViewById(R.id.music_bt);
        play_image = parent.findViewById(R.id.play_image);
    }

    @Override
    public View getContentView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_choice_music_layout, parent, false);
    }

    @Override
    public void bindData(MusicFileBean data) {
        // A plain bind never animates: an open track jumps straight to its slid-out position, and
        // a closed one is reset to 0.
        bindData(data, false);
    }

    public void bindData(final MusicFileBean data, final boolean showAnimation) {
        Glide.with(itemView.getContext()).load(data.icon).into(title_image);
        title_name.setText(data.title);
        music_author.setText(data.singer);
        // An is_favor of 1 shows the collected state; any other value shows the uncollected one.
        music_bt.setCollectType(data.is_favor == 1);
        // The tag must be set before the posted work and the request below read it.
        music_bt.setTag(R.id.music_bt, data);

        if (data.open) {
            play_image.setImageResource(R.mipmap.icon_music_pause);
        } else {
            play_image.setImageResource(R.mipmap.icon_music_play);
        }

        // Work is deferred with post only when there is something to move. The tag check inside
        // skips it if the holder was rebound to another bean in the meantime.
        if (data.open || showAnimation) {
            music_bt.post(() -> {
                if (music_bt.getTag(R.id.music_bt) != data) {
                    return;
                }
                if (data.open) {
                    // Opening slides to -animationWidth over the remaining distance, scaled so a
                    // full width takes 500 ms. For example, width 200 and translation -50 give
                    // (200 - 50) * 500 / 200 = 375 ms. Without showAnimation the duration is 0, so
                    // it jumps.
                    int animationWidth = music_bt.getAnimationWidth();
                    float translationX = music_bt.getTranslationX();
                    float f = animationWidth;
                    long duration = (long) ((f - Math.abs(translationX)) * 500 / f);
                    music_bt.animate().setDuration(showAnimation ? duration : 0).translationX(-animationWidth);
                } else {
                    // Closing returns to 0 in a time proportional to the current offset. For
                    // example, translation -150 with width 200 gives 150 * 500 / 200 = 375 ms.
                    int animationWidth = music_bt.getAnimationWidth();
                    long duration = (long) (Math.abs(music_bt.getTranslationX()) * 500 / animationWidth);
                    music_bt.animate().setDuration(showAnimation ? duration : 0).translationX(0);
                }
            });
        } else {
            // Cancels any slide still running from the previous bean, so that slide cannot
            // overwrite the reset to 0.
            music_bt.animate().cancel();
            music_bt.setTranslationX(0);
        }

        music_bt.setOnViewClickListener(new MusicCollectView.OnViewClickListener() {
            @Override
            public void onUseBtClick() {
                if (musicSelectListener != null) {
                    // The use button always reports a start time of 0.
                    musicSelectListener.onMusicSelect(data, 0);
                }
            }

            @Override
            public void onCollectClick() {
                // The position is read when the tap happens, not when the row was bound.
                submit(data, getAdapterPosition());
            }
        });
    }

    /**
     * The request carries only music_id. The server decides the new state, and the reply's
     * is_favor is taken as it is.
     */
    private void submit(final MusicFileBean data, final int position) {
        Map map = new HashMap<>();
        map.put("music_id", data.m_id);
        // Sends on a new thread and delivers the reply on the main thread, where views may be
        // touched.
        XmqRequest.getInstance().request("Music", "favor", map, CollectMusicRequestBean.class)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<CollectMusicRequestBean>() {
                    @Override
                    protected void _onNext(CollectMusicRequestBean bean) {
                        // The bean and the listener follow the reply's is_favor, where 1 means
                        // collected; the view does too while it is still bound to this bean.
                        if (music_bt.getTag(R.id.music_bt) == data) {
                            music_bt.setCollectType(bean.is_favor == 1);
                        }
                        // The bean is updated even if the row has been rebound, so the list data
                        // follows the server's answer.
                        data.is_favor = bean.is_favor;
                        if (onMusicCollectListener != null) {
                            onMusicCollectListener.onMusicCollect(bean.is_favor == 1, data, position);
                        }
                        // Picks one of two toasts by the new state.
                        if (bean.is_favor == 1) {
                            ToastUtils.showShortToast("收藏成功，在我的收藏中查看");
                        } else {
                            ToastUtils.showShortToast("取消收藏");
                        }
                        // Broadcasts the new state, keyed by m_id, on the default EventBus to any
                        // subscriber.
                        MusicCollectEvent musicCollectEvent = new MusicCollectEvent();
                        musicCollectEvent.isCollectChange = true;
                        musicCollectEvent.musicId = data.m_id;
                        musicCollectEvent.isCollect = bean.is_favor == 1;
                        EventBus.getDefault().post(musicCollectEvent);
                    }

                    @Override
                    protected void _onError(ApiException exception) {
                        // Only the base handling runs here. On failure the bean, the view and the
                        // listener are left unchanged.
                        super._onError(exception);
                    }
                });
    }

    public void setMusicSelectListener(MusicSelectListener musicSelectListener) {
        this.musicSelectListener = musicSelectListener;
    }

    public void setOnMusicCollectListener(OnMusicCollectListener onMusicCollectListener) {
        this.onMusicCollectListener = onMusicCollectListener;
    }

    public interface OnMusicCollectListener {

        void onMusicCollect(boolean isCollect, MusicFileBean bean, int position);

    }

}
