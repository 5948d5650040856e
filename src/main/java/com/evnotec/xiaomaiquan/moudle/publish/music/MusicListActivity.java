/*
 * Pages through the songs of one music category, lets the user preview one song at a time, and
 * reports the chosen song through EventBus. Refresh and load-more both go through onRefresh and
 * loadClassifyList, which track the page number and either replace or extend the module list.
 * Tapping a row toggles its open flag and plays it through the shared SingleMusicPlayer.
 * oldMusicBean and oldPosition remember the open row so it can be closed when another row is
 * tapped. Choosing a song in a holder either downloads the file first or posts the event at once,
 * then calls MusicFinic.over().
 */
package com.evnotec.xiaomaiquan.moudle.publish.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.OnRequestCallBackListener;
import com.evnotec.xiaomaiquan.base.XMLBaseListActivity;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicListBean;
import com.evnotec.xiaomaiquan.moudle.publish.event.MusicChoiceEvent;
import com.evnotec.xiaomaiquan.moudle.publish.fragment.PublishMusicDialog;
import com.evnotec.xiaomaiquan.moudle.publish.holder.MusicHolder;
import com.evnotec.xiaomaiquan.moudle.publish.listener.MusicDownloadCallback;
import com.evnotec.xiaomaiquan.moudle.publish.presenter.PublishMusicPresenter;
import com.evnotec.xiaomaiquan.moudle.publish.util.MusicSelectListener;
import com.evnotec.xiaomaiquan.net.download.DownLoadManager;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.ThreadUtils;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.utils.finic.MusicFinic;
import com.evnotec.xiaomaiquan.widget.refreshlayout.BaseListAdapter;

import org.greenrobot.eventbus.EventBus;

public class MusicListActivity extends XMLBaseListActivity<MusicFileBean> {

    public static final String Music_RESULT_DATA = "music_result_data";


    private View btn_close;
    private View empty_view;
    private TextView title_text;
    private MusicHolder musicHolder;
    private DownLoadManager musicLoader;
    /**
     * Category to list, read from the launch Intent, or 0 if absent.
     */
    private long category_id;
    private String title;
    /**
     * Page of the current request; starts at 1 and is reset to 1 by a refresh.
     */
    private int page = 1;
    private PublishMusicPresenter presenter;
    /**
     * The row last tapped and its adapter position; it is the row closed when another row is
     * tapped or the screen pauses.
     */
    private MusicFileBean oldMusicBean;
    private int oldPosition;


    public static void start(Activity context, long category_id, String title) {
        Intent starter = new Intent(context, MusicListActivity.class);
        starter.putExtra("category_id", category_id);
        starter.putExtra("title", title);
        context.startActivity(starter);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_music_list);
    }

    @Override
    protected void initView() {
        super.initView();
        mPullRecyclerView.setEnablePullToEnd(true);


        btn_close = getView(R.id.btn_close);
        title_text = (TextView) getView(R.id.title_text);
        empty_view=getView(R.id.empty_view);
        StatusBarUtil.StatusBarLightMode(this);
    }

    @Override
    protected void initLinstener() {

        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<MusicFileBean>() {
            @Override
            public void OnItemClick(MusicFileBean musicFileBean, int position) {


                // Stop any preview first, so tapping an open row closes it in silence and two
                // songs never overlap.
                releasePlayer();

                musicFileBean.open = !musicFileBean.open;

                // Example: row 5 is open and row 2 is tapped, so row 5 is set closed and redrawn,
                // and row 2 is opened, played and redrawn. Tapping row 2 again closes it, and
                // nothing plays.
                if (oldMusicBean != musicFileBean && oldMusicBean != null) {
                    oldMusicBean.open = false;
                    if (oldPosition >= 0) {
                        RecyclerView.ViewHolder viewHolder = mPullRecyclerView.getRecyclerView().findViewHolderForAdapterPosition(oldPosition);

                        // A visible holder is rebound in place; otherwise the adapter is told that
                        // position changed.
                        if (viewHolder instanceof MusicHolder) {
                            MusicHolder musicHolder = (MusicHolder) viewHolder;
                            musicHolder.bindData(oldMusicBean, true);
                        } else {
                            adapter.notifyItemChanged(oldPosition);
                        }
                    }
                }


                oldMusicBean = musicFileBean;
                oldPosition = position;

                // Only a row that has just been opened starts playing; a closing tap leaves the
                // player released.
                if (musicFileBean.open) {
                    playMusic(musicFileBean);
                }


                // Redraw the tapped row the same way, directly through its visible holder when
                // there is one.
                if (position >= 0) {
                    RecyclerView.ViewHolder viewHolder = mPullRecyclerView.getRecyclerView().findViewHolderForAdapterPosition(position);

                    if (viewHolder instanceof MusicHolder) {
                        MusicHolder musicHolder = (MusicHolder) viewHolder;
                        musicHolder.bindData(musicFileBean, true);
                    } else {
                        adapter.notifyItemChanged(position);
                    }
                }


            }
        });


        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen closes the open row and stops the preview.
        releaseView();
        releasePlayer();

        KQLog.i("fragmentserver", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released again here because the player is a static singleton that outlives this
        // activity.
        releasePlayer();
    }

    private void releaseView() {
        // The flag is reset, with a full rebind, only when a row is actually open.
        if (adapter!=null&&oldMusicBean != null && oldMusicBean.open) {
            oldMusicBean.open = false;
            adapter.notifyDataSetChanged();
        }
    }

    private void playMusic(MusicFileBean musicFileBean) {

        // Empty URLs are ignored, and a bean that is not open is not played.
        if (!TextUtils.isEmpty(musicFileBean.url) && musicFileBean.open) {
            SingleMusicPlayer.getInstance().playMusic(musicFileBean.url);
        }
    }

    private void releasePlayer() {

        SingleMusicPlayer.getInstance().releasePlayer();
    }

    @Override
    public void onRefresh(int operat) {
        super.onRefresh(operat);
        // operat 0 is a refresh and restarts at page 1; any other value steps to the next page,
        // e.g. page 3 becomes 4 before the request.
        page = operat != 0 ? page + 1 : 1;
        loadClassifyList(operat);
    }


    @Override
    protected EasyRecycleViewHolder onCreateItemView(ViewGroup parent, int viewType) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each created holder gets its own selection listener; the musicHolder field keeps only
        // the most recently created one.
        musicHolder = new MusicHolder(frameLayout);
        musicHolder.setMusicSelectListener(new MusicSelectListener() {
            @Override
            public void onMusicSelect(MusicFileBean musicFileBean, long id) {

                //下载音频文件---------------
                if (PublishMusicDialog.IS_DOWNLOAD) {

                    // When IS_DOWNLOAD is set, the file is fetched before the event is posted; the
                    // loader is created once and then reused.
                    if (musicLoader == null) {
                        musicLoader = new DownLoadManager(getContext());
                    }
                    musicLoader.downloadMusic(musicFileBean.url, new MusicDownloadCallback() {
                        @Override
                        public void onFinish(String loacurl) {
                            // The bean update, event post and MusicFinic.over() are moved onto the
                            // UI thread whatever thread the download callback runs on.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Subscribers get the local path in localurl as well as the
                                    // remote url.
                                    musicFileBean.localurl = loacurl;
                                    MusicChoiceEvent musicChoiceEvent = new MusicChoiceEvent();
                                    musicChoiceEvent.musicFileBean = musicFileBean;
                                    EventBus.getDefault().post(musicChoiceEvent);
                                    MusicFinic.over();
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure only a short toast is shown, and no event is posted.
                            ToastUtils.showShortToast("音乐加载失败");
                        }
                    });


                } else {

                    // Without a download the bean is posted with only its remote url.
                    MusicChoiceEvent musicChoiceEvent = new MusicChoiceEvent();
                    musicChoiceEvent.musicFileBean = musicFileBean;
                    EventBus.getDefault().post(musicChoiceEvent);
                    MusicFinic.over();
                }
            }
        });
        return musicHolder;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        MusicFinic.add(this);


        // Extras written by start(); category_id falls back to 0 when missing.
        category_id = getIntent().getLongExtra("category_id", 0);
        title = getIntent().getStringExtra("title");
        title_text.setText(title);

        presenter = new PublishMusicPresenter(getContext());


        // The first load runs as a refresh of page 1.
        loadClassifyList(0);
    }


    private void loadClassifyList(final int operat) {
        presenter.getMusiclist(page, "", category_id, new OnRequestCallBackListener<MusicListBean>() {
            @Override
            public void onSuccess(MusicListBean musicListBean) {



                // A refresh replaces the list. The old items are dropped, and the empty view shows
                // when no songs come back.
                if (operat == 0) {

                    modules.clear();

                    if (musicListBean.music_list == null || musicListBean.music_list.size() < 1) {
                        ViewUtils.showView(empty_view);
                    } else {
                        ViewUtils.hideView(empty_view);
                    }
                }

                if (operat == 0) {
                    // The old rows are gone, so the preview is stopped and the remembered open row
                    // is forgotten.
                    releasePlayer();
                    oldMusicBean = null;
                }


                // A missing list, an empty first page or a page of fewer than five songs all
                // report 4, and five or more report 1. For example, 3 songs give 4 and 20 songs
                // give 1.
                if (musicListBean.music_list == null || (musicListBean.music_list.size() == 0 && page == 1)) {
                    mPullRecyclerView.onRefreshCompleted(operat, 4);
                } else {
                    if (musicListBean.music_list.size() < 5) {
                        mPullRecyclerView.onRefreshCompleted(operat, 4);
                    } else {
                        mPullRecyclerView.onRefreshCompleted(operat, 1);
                    }
                }


                // New songs are appended after the existing ones, so load-more pages stack in
                // order.
                if (musicListBean.music_list != null) {
                    modules.addAll(musicListBean.music_list);
                }
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onError(Throwable e) {
                // Undo the page step that onRefresh made for a load-more, so the next attempt asks
                // for the same page again.
                if (operat != 0) {
                    page--;
                }
                mPullRecyclerView.onRefreshCompleted(operat);
            }
        });
    }
}
