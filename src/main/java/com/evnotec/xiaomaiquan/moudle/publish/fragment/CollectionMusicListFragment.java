/*
 * Lists the user's collected music, loaded by CollectMusicDataSource into a MusicAdapter, with
 * refresh and load-more driven by SmartRefreshRecycleView and empty_view toggled by the data
 * source. Tapping a row toggles its open state, collapses the previously open row and plays the
 * opened track through the shared SingleMusicPlayer. oldMusicBean and oldPosition track the single
 * expanded row. Uncollecting removes the row and resets playback if that track was loaded. Music
 * selection is passed on to an outside MusicSelectListener. A MusicCollectEvent with
 * isCollectChange marks the list stale, and it reloads when the fragment is shown again. The
 * player is released on hide, show, pause and destroy.
 */
package com.evnotec.xiaomaiquan.moudle.publish.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseFragment;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.common.SmartRefreshRecycleView;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.moudle.publish.event.MusicCollectEvent;
import com.evnotec.xiaomaiquan.moudle.publish.holder.MusicAdapter;
import com.evnotec.xiaomaiquan.moudle.publish.holder.MusicHolder;
import com.evnotec.xiaomaiquan.moudle.publish.music.SingleMusicPlayer;
import com.evnotec.xiaomaiquan.moudle.publish.presenter.CollectMusicDataSource;
import com.evnotec.xiaomaiquan.moudle.publish.util.MusicSelectListener;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectionMusicListFragment extends XMLBaseFragment {
    private SmartRefreshRecycleView recycleView;
    private View  empty_view;
    /**
     * The row expanded by the last tap; with oldPosition it tells the next tap which row to
     * collapse.
     */
    private MusicFileBean oldMusicBean;
    private MusicAdapter adapter;
    private CollectMusicDataSource dataSource;
    /**
     * Set by MusicCollectEvent and cleared on hide; if true when the fragment is shown, the list
     * reloads.
     */
    private boolean isCollectChange;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_collection_music_layout;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard is needed because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initView(View rootView) {
        recycleView = (SmartRefreshRecycleView) getView(R.id.mRecyclerView);
        empty_view = getView(R.id.empty_view);
    }

    @Override
    protected void initData() {
        dataSource=new CollectMusicDataSource(getContext(),empty_view);
        adapter=new MusicAdapter();
        recycleView.setAdapter(adapter);
        // The data source fills this adapter on its refresh and load-more callbacks, so it must
        // share the adapter the view shows.
        dataSource.setAdpter(adapter);
        recycleView.setRefreshAndMoreListener(dataSource);
        dataSource.getData(1,recycleView);
    }

    @Override
    protected void initListener() {
        adapter.setOnItemClickListener(new EasyRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(Object obj, int postion) {
                // Stopping first gives the toggle behaviour: tapping open A stops it and closes
                // it; tapping B while A is open stops A, closes A and plays B.
                releasePlayer();
                MusicFileBean musicFileBean= (MusicFileBean) obj;
                musicFileBean.open = !musicFileBean.open;
                // Only a different, earlier row is collapsed; a repeat tap on the same row is
                // already handled by the toggle above.
                if (oldMusicBean != musicFileBean && oldMusicBean != null) {
                    oldMusicBean.open = false;
                    if (oldPosition >= 0) {
                        // A visible holder is rebound in place; when the row is off screen there
                        // is no MusicHolder, so notifyItemChanged refreshes it when shown.
                        RecyclerView.ViewHolder holder = recycleView.getRecycleView().findViewHolderForAdapterPosition(oldPosition);
                        if (holder instanceof MusicHolder) {
                            ((MusicHolder) holder).bindData(oldMusicBean, true);
                        } else {
                            adapter.notifyItemChanged(oldPosition);
                        }
                    }
                }
                // Set before playing so the tapped row becomes the row to collapse next time, even
                // when it was just closed.
                oldMusicBean = musicFileBean;
                oldPosition = postion;
                if (musicFileBean.open){
                    playMusic(musicFileBean);
                }
                if (postion >= 0) {
                    RecyclerView.ViewHolder holder = recycleView.getRecycleView().findViewHolderForAdapterPosition(postion);
                    if (holder instanceof MusicHolder) {
                        ((MusicHolder) holder).bindData(musicFileBean, true);
                    } else {
                        adapter.notifyItemChanged(postion);
                    }
                }
            }
        });
        adapter.setMusicSelectListener(new MusicSelectListener() {
            @Override
            public void onMusicSelect(MusicFileBean musicFileBean, long  musicId) {
                // Forwards the selection only if the host has set a listener; otherwise it is
                // dropped.
                if (musicSelectListener!=null){
                    musicSelectListener.onMusicSelect(musicFileBean,musicId);
                }
            }
        });
        adapter.setOnMusicCollectListener(new MusicAdapter.OnMusicCollectListener() {
            @Override
            public void onMusicCollect(boolean isCollect, MusicFileBean bean, int position) {
                // Only uncollect is handled here; a collect change to true leaves the list as it
                // is.
                if (!isCollect){
                    adapter.getDatas().remove(bean);
                    adapter.notifyItemRemoved(position);
                    if (adapter.getDatas().size()==0){
                       ViewUtils.showView(empty_view);
                    }

                    // Clearing the tracking means the next tap does not try to collapse the
                    // removed row.
                    if (SingleMusicPlayer.getInstance().getMusicUrl().equals(bean.url)){
                        oldMusicBean=null;
                        oldPosition=-1;
                        releasePlayer();
                    }

                }
            }
        });
    }


    /**
     * Collapses the open row with a full refresh, which does not depend on oldPosition.
     */
    private void releaseView(){
        if (adapter!=null&&oldMusicBean!=null&&oldMusicBean.open){
            oldMusicBean.open=false;
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * The default 0 is never used on its own, because the tap handler checks oldMusicBean for null
     * before reading it.
     */
    private int oldPosition;

    private void playMusic(MusicFileBean musicFileBean){
        // Plays only when the row is open and has a non-empty url.
        if (!TextUtils.isEmpty(musicFileBean.url)&&musicFileBean.open){
            SingleMusicPlayer.getInstance().playMusic(musicFileBean.url);
        }
    }

    private void releasePlayer(){
        SingleMusicPlayer.getInstance().releasePlayer();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        KQLog.i("fragmentserver","onHiddenChanged="+hidden);
        // The player is released on both hide and show, so no track carries over between tabs.
        releasePlayer();
        if (hidden){
            // Cleared on hide so only collect changes that arrive while hidden trigger the reload
            // on show.
            isCollectChange=false;
            releaseView();//将状态信息同步到adapter
        }else {
            if (isCollectChange){
                dataSource.getData(1,recycleView);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
        KQLog.i("fragmentserver","onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        EventBus.getDefault().unregister(this);
    }

    private MusicSelectListener musicSelectListener;

    public void setMusicSelectListener(MusicSelectListener musicSelectListener) {
        this.musicSelectListener = musicSelectListener;
    }

    /**
     * Lets the host stop playback and collapse the open row from outside the fragment.
     */
    public void release() {
        releasePlayer();
        releaseView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicCollectEvent(MusicCollectEvent event){
        // Only true values are copied, so a later event with the flag false cannot cancel a
        // pending reload.
        if (event.isCollectChange){
            isCollectChange=event.isCollectChange;
        }
    }
}
