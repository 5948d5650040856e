/*
 * Shows the two lists of the music picker. The first is a non-scrolling list of discover groups
 * loaded through the presenter; the second is a two-column grid of categories read from cached
 * base data, where tapping a category opens its list activity. Tapping a track flips its open
 * flag, stops the shared single player, closes the track opened before it and plays the new one.
 * The last opened bean, position, recycler and adapter are kept in fields for that purpose.
 * Favourite changes arrive over the event bus, are queued, and are applied to the loaded data when
 * the fragment is shown again, after which the list is redrawn.
 */
package com.evnotec.xiaomaiquan.moudle.publish.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.idonans.lang.DisposableHolder;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseFragment;
import com.evnotec.xiaomaiquan.base.baseData.BaseDataProvider;
import com.evnotec.xiaomaiquan.bean.MusicCateBean;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.moudle.publish.bean.CollectMusicChangeBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.FindMusicBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.moudle.publish.event.MusicCollectEvent;
import com.evnotec.xiaomaiquan.moudle.publish.holder.FindMusicAdapter;
import com.evnotec.xiaomaiquan.moudle.publish.holder.FindMusicClassifyAdapter;
import com.evnotec.xiaomaiquan.moudle.publish.holder.MusicHolder;
import com.evnotec.xiaomaiquan.moudle.publish.music.MusicClassifyActivity;
import com.evnotec.xiaomaiquan.moudle.publish.music.MusicListActivity;
import com.evnotec.xiaomaiquan.moudle.publish.music.SingleMusicPlayer;
import com.evnotec.xiaomaiquan.moudle.publish.presenter.PublishMusicPresenter;
import com.evnotec.xiaomaiquan.moudle.publish.util.MusicSelectListener;
import com.evnotec.xiaomaiquan.utils.KQLog;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindMusicFragment extends XMLBaseFragment {
    private RecyclerView findMusicList;
    private RecyclerView classMusicList;
    private View look_all_class;
    private PublishMusicPresenter presenter;
    private FindMusicAdapter findAdapter;
    private FindMusicClassifyAdapter classifyAdapter;
    /**
     * Last discover groups received from the presenter. It stays null until the first reply, and
     * changeMusicData edits it in place.
     */
    private List<FindMusicBean.DataList> data_list;
    /**
     * State of the most recently tapped track (adapter, recycler, bean, position), used to close
     * it when another track is tapped or when the fragment is hidden.
     */
    private EasyRecycleViewAdapter oldAdapter;
    private RecyclerView oldRecycler;
    private MusicFileBean oldMusicBean;
    private int oldPosition;
    private MusicSelectListener musicSelectListener;
    /**
     * Queued favourite changes with one entry per music id. onMusicCollectEvent fills it and
     * hiding the fragment clears it.
     */
    private List<CollectMusicChangeBean> collectMusicChangeBeans = new ArrayList<>();
    /**
     * Copied from the latest collect event. When true, showing the fragment again runs
     * changeMusicData.
     */
    private boolean isCollectChange;
    /**
     * Holds the subscription of the favourite sync started by changeMusicData.
     */
    private final DisposableHolder mRequestHolder = new DisposableHolder();

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_find_music_layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. The isRegistered check keeps a second
        // onCreate from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initView(View contentView) {
        findMusicList = (RecyclerView) getView(R.id.findMusicList);
        classMusicList = (RecyclerView) getView(R.id.class_music);
        look_all_class = getView(R.id.look_all_class);

    }

    @Override
    protected void initData() {
        // initListener dereferences presenter, so this must run before initListener.
        presenter = new PublishMusicPresenter(getContext());
        //获取发现音乐数据
        presenter.getFindMusic();

        //设置分类的标签的数据
        setClassDataView();
    }

    /**
     * Builds the category grid from base data. When music_cate is null it returns early and the
     * grid gets no adapter.
     */
    private void setClassDataView() {
        List<MusicCateBean> musicCateBeans = BaseDataProvider.getInstance().getData().music_cate;
        if (musicCateBeans == null) {
            return;
        }
        // Vertical scrolling is turned off, so the grid never scrolls by itself.
        classMusicList.setLayoutManager(new GridLayoutManager(getContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        classifyAdapter = new FindMusicClassifyAdapter();
        classMusicList.setAdapter(classifyAdapter);
        classifyAdapter.syncDatas((ArrayList<MusicCateBean>) musicCateBeans);
        // A category tap opens its track list by category id and name.
        classifyAdapter.setOnItemClickListener((bean, position) -> {
            MusicListActivity.start(getActivity(), bean.category_id, bean.category_name);
        });
    }

    @Override
    protected void initListener() {
        presenter.setOnFindMusicListener(new PublishMusicPresenter.OnFindMusicListener() {
            @Override
            public void onBack(FindMusicBean findMusicBean) {
                // Each reply replaces data_list and rebuilds the discover list through
                // initFindMusicData.
                data_list = findMusicBean.data_list;
                initFindMusicData(data_list);
            }
        });

        //列表界面
        look_all_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicClassifyActivity.start(getActivity());
            }
        });
    }

    /**
     * Creates a new layout manager and adapter on every call, so each presenter reply produces a
     * fresh adapter.
     */
    private void initFindMusicData(List<FindMusicBean.DataList> data_list) {
        findMusicList.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        findAdapter = new FindMusicAdapter();
        findMusicList.setAdapter(findAdapter);
        findAdapter.syncDatas((ArrayList<FindMusicBean.DataList>) data_list);
        findAdapter.setMusicPlayListener(new FindMusicAdapter.OnMusicPlayListener() {
            @Override
            public void onMusicPlayBack(MusicFileBean musicFileBean, EasyRecycleViewAdapter adapter, RecyclerView recyclerView, int finalGroupAdapterPosition) {
                // Stopping first keeps at most one track playing, and means a tap on the open
                // track only stops it.
                releasePlayer();
                musicFileBean.open = !musicFileBean.open;

                // Only an earlier, different bean is force-closed. When the same bean is tapped
                // again, its toggled flag stands.
                if ((oldMusicBean != musicFileBean) && (oldMusicBean != null)) {
                    oldMusicBean.open = false;
                    //避免刷行导致的本身播放的音乐不能刷新关闭的情况出现
                    if (oldPosition >= 0) {
                        // A visible MusicHolder row is rebound directly. A row that is off screen
                        // or of another type is redrawn through the adapter instead.
                        Object old_holder = oldRecycler.findViewHolderForAdapterPosition(oldPosition);
                        if (old_holder instanceof MusicHolder) {
                            ((MusicHolder) old_holder).bindData(oldMusicBean, true);
                        } else {
                            oldAdapter.notifyItemChanged(oldPosition);
                        }
                    }
                }
                // Recorded before playing so that the next tap and releaseView can reach this
                // track.
                oldMusicBean = musicFileBean;
                oldPosition = finalGroupAdapterPosition;
                oldRecycler = recyclerView;
                oldAdapter = adapter;
                //播放
                if (musicFileBean.open) {
                    playMusic(musicFileBean);
                }
                if (finalGroupAdapterPosition >= 0) {
                    Object holder = recyclerView.findViewHolderForAdapterPosition(finalGroupAdapterPosition);
                    if (holder instanceof MusicHolder) {
                        ((MusicHolder) holder).bindData(musicFileBean, true);
                    } else {
                        adapter.notifyItemChanged(finalGroupAdapterPosition);
                    }
                }
            }
        });

        findAdapter.setMusicSelectListener(new MusicSelectListener() {
            @Override
            public void onMusicSelect(MusicFileBean musicFileBean, long startTime) {
                // A selection is forwarded only when the host has set a listener; otherwise it is
                // dropped.
                if (musicSelectListener != null) {
                    musicSelectListener.onMusicSelect(musicFileBean, startTime);
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        KQLog.i("fragmentserver", "onHiddenChanged=" + hidden);
        releasePlayer();
        if (hidden) {
            isCollectChange = false;
            collectMusicChangeBeans.clear();
            releaseView();
        } else if (isCollectChange) {
            changeMusicData();
        }
    }

    /**
     * 同步音乐的收藏状态
     */
    private void changeMusicData() {
        if (data_list == null) {
            return;
        }
        if (data_list.size() == 0) {
            return;
        }
        // The queue is copied so that events added while the io thread walks it do not change the
        // list being iterated.
        final List<CollectMusicChangeBean> changes = new ArrayList<>(collectMusicChangeBeans);
        mRequestHolder.set(Single.just(data_list).map(new Function<List<FindMusicBean.DataList>, Object>() {
            @Override
            public Object apply(List<FindMusicBean.DataList> dataList) throws Exception {
                // For each change, every track of every group is scanned. A track whose m_id
                // matches and whose is_favor (1 means favourite) disagrees is updated, and the
                // scan jumps to the next change. Example: change {id 7, isCollect true} against a
                // track with m_id 7 and is_favor 0 sets is_favor to 1.
                nextChange:
                for (CollectMusicChangeBean bean : changes) {
                    for (FindMusicBean.DataList data : dataList) {
                        for (MusicFileBean musicFileBean : data.music_list) {
                            if (bean.id == (musicFileBean.m_id)) {
                                if (bean.isCollect != (musicFileBean.is_favor == 1)) {
                                    musicFileBean.is_favor = bean.isCollect ? 1 : 0;
                                    continue nextChange;
                                }
                            }
                        }
                    }
                }
                // The returned value is ignored; success only triggers a full redraw.
                return "";
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        findAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only printed, and the list is not redrawn.
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Clears the open flag of the last tapped track and redraws its whole adapter. Does nothing
     * when no track was tapped or the track is already closed. It does not stop the player.
     */
    private void releaseView() {
        if (oldAdapter != null && oldMusicBean != null) {
            if (oldMusicBean.open) {
                oldMusicBean.open = false;
                oldAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Passes the url to the shared player only when the url is non-empty and the track is open.
     */
    private void playMusic(MusicFileBean musicBean) {
        String url = musicBean.url;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (musicBean.open) {
            SingleMusicPlayer.getInstance().playMusic(url);
        }
    }

    /**
     * 释放播放器
     */
    private void releasePlayer() {
        // The player is obtained through getInstance, so this stops whatever it is playing, not
        // only tracks started here.
        SingleMusicPlayer.getInstance().releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
        KQLog.i("fragmentserver", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        releasePlayer();
    }

    public void setMusicSelectListener(MusicSelectListener musicSelectListener) {
        this.musicSelectListener = musicSelectListener;
    }

    public void release() {
        // The dialog calls this when its search overlay opens.
        releasePlayer();
        releaseView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicCollectEvent(MusicCollectEvent event) {
        isCollectChange = event.isCollectChange;
        for (CollectMusicChangeBean bean : collectMusicChangeBeans) {
            if (event.musicId == bean.id) {
                bean.isCollect = event.isCollect;
                return;
            }
        }
        CollectMusicChangeBean bean = new CollectMusicChangeBean();
        bean.id = event.musicId;
        bean.isCollect = event.isCollect;
        collectMusicChangeBeans.add(bean);
    }
}
