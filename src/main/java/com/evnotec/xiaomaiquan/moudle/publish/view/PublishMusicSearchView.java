/*
 * Search panel for picking music to publish. It switches between a per-user search history list, a
 * result list and an empty view, all inflated from one layout. startSearch records the keyword in
 * the session user's history cache, asks PublishMusicPresenter for results and passes them to
 * showData, which builds the result adapter once and resyncs it on each later search. Tapping a
 * result toggles its open state and drives the shared SingleMusicPlayer. Choosing a result posts a
 * MusicChoiceEvent on the default EventBus, after a download first when
 * PublishMusicDialog.IS_DOWNLOAD is set.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.OnRequestCallBackListener;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.im.IMSettings;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicListBean;
import com.evnotec.xiaomaiquan.moudle.publish.event.MusicChoiceEvent;
import com.evnotec.xiaomaiquan.moudle.publish.fragment.PublishMusicDialog;
import com.evnotec.xiaomaiquan.moudle.publish.holder.MusicHolder;
import com.evnotec.xiaomaiquan.moudle.publish.holder.SearchMusicHistoryAdapter;
import com.evnotec.xiaomaiquan.moudle.publish.listener.MusicDownloadCallback;
import com.evnotec.xiaomaiquan.moudle.publish.music.SingleMusicPlayer;
import com.evnotec.xiaomaiquan.moudle.publish.presenter.PublishMusicPresenter;
import com.evnotec.xiaomaiquan.moudle.publish.util.MusicSelectListener;
import com.evnotec.xiaomaiquan.net.download.DownLoadManager;
import com.evnotec.xiaomaiquan.utils.KeyboardUtils;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.widget.systeminsets.SoftKeyboardListenerLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PublishMusicSearchView extends FrameLayout {
    private static final int MAX_SWITCH_VELOCITY = 1000;
    private RecyclerView search_list;
    private RecyclerView history_list;
    private EasyRecycleViewAdapter adapter;
    private EditText mEditText;
    private View empty_view;
    private SoftKeyboardListenerLayout softKeyboardListenerLayout;
    private boolean isSoftShow = true;
    private SearchMusicHistoryAdapter historyAdapter;
    private OnSearchHistoryItemClickListener onSearchHistoryItemClickListener;
    /**
     * The last tapped result and its adapter position. When a different row is tapped, this pair
     * is used to close the earlier row and redraw it.
     */
    private MusicFileBean oldMusicBean;
    private int oldPosition;
    /**
     * Created on the first download and then reused for every later selection made in this view.
     */
    DownLoadManager musicLoader;
    public PublishMusicSearchView(@NonNull Context context) {
        super(context);
        initView();
    }


    public PublishMusicSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PublishMusicSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from every constructor. It ends in showHistoryView, so the panel starts on the history
     * list read from the current session user's cache.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.publish_music_search_view_layout, this);
        search_list = findViewById(R.id.search_list);
        history_list = findViewById(R.id.history_list);
        empty_view = findViewById(R.id.empty_view);
        softKeyboardListenerLayout = findViewById(R.id.soft_keyboard_listener_layout);
        search_list.setLayoutManager(new LinearLayoutManager(getContext()));
        history_list.setLayoutManager(new LinearLayoutManager(getContext()));
        initListener();
        showHistoryView();

    }

    private void initListener() {
        // Registering a click listener, even an empty one, makes the layout clickable, so touches
        // on it are consumed here rather than passed to views beneath it.
        softKeyboardListenerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        softKeyboardListenerLayout.setOnSoftKeyboardChangedListener(new SoftKeyboardListenerLayout.OnSoftKeyboardChangedListener() {
            @Override
            public void onSoftKeyboardShown() {
                isSoftShow = true;
            }

            @Override
            public void onSoftKeyboardHidden() {
                isSoftShow = false;
            }
        });

        // Passes every scroll state change to the outer listener without the state value, so the
        // listener cannot tell dragging from settling.
        search_list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (onSearchListScrollListener != null) {
                    onSearchListScrollListener.onScrollStateChanged();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        softKeyboardListenerLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The keyboard is closed only when setEditText has supplied a field. Returning
                // false lets the touch go on to the normal click handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN && mEditText != null) {
                    KeyboardUtils.closeKeyboard(getContext(), mEditText);
                }
                return false;
            }
        });
    }

    public void setEditText(EditText editText) {
        this.mEditText = editText;
    }

    /**
     * An empty or null keyword shows a toast and returns before anything is written to the
     * history. Any other keyword is stored in the history before the request is sent, so it stays
     * there even when the search fails.
     */
    public void startSearch(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showShortToast("搜索内容不能为空");
            return;
        }
        //添加到搜索历史
        IMSettings.getInstance().getCache(SessionManager.getInstance().getSessionUserId()).addSearchMusicHistory(keyword);
        // A new presenter is created for each search and holds no state between calls.
        PublishMusicPresenter publishMusicPresenter = new PublishMusicPresenter(getContext());
        publishMusicPresenter.getMusiclist(1, keyword, 0L, new OnRequestCallBackListener<MusicListBean>() {
            @Override
            public void onSuccess(MusicListBean musicListBean) {
                // On success the history list is hidden. With no results only the empty view is
                // shown. For a null or empty music_list, showData is skipped, so the adapter keeps
                // whatever it held before.
                ViewUtils.showView(search_list);
                ViewUtils.hideView(history_list);
                // The empty view replaces the result list when the list is missing or has no
                // entries. Only a non-empty result reaches showData.
                if (musicListBean.music_list == null || musicListBean.music_list.size() < 1) {
                    ViewUtils.hideView(search_list);
                    ViewUtils.showView(empty_view);
                } else {
                    ViewUtils.hideView(empty_view);
                    showData(musicListBean);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request only shows a toast and leaves whichever list was visible in
                // place.
                ToastUtils.showShortToast("搜索失败");
            }
        });
    }

    /**
     * The adapter and its listeners are created on the first result only. Every call then clears
     * the remembered open row and swaps in the new data.
     */
    private void showData(MusicListBean musicListBean) {
        if (adapter == null) {
            adapter = new EasyRecycleViewAdapter() {
                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    // Each row is a bare FrameLayout that spans the list width and wraps its
                    // height, which MusicHolder fills.
                    FrameLayout frameLayout = new FrameLayout(PublishMusicSearchView.this.getContext());
                    frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    MusicHolder mHolder = new MusicHolder(frameLayout);
                    mHolder.setMusicSelectListener(new MusicSelectListener() {
                        @Override
                        public void onMusicSelect(MusicFileBean musicFileBean, long musicDuration) {
                            // With downloads on, the event is posted only after the file has
                            // arrived and its local path is set on the bean. With downloads off,
                            // the bean is posted at once with only its remote url.
                            if (PublishMusicDialog.IS_DOWNLOAD) {
                                if (musicLoader == null) {
                                    musicLoader = new DownLoadManager(PublishMusicSearchView.this.getContext());
                                }
                                musicLoader.downloadMusic(musicFileBean.url, new MusicDownloadCallback() {
                                    @Override
                                    public void onFinish(String localurl) {
                                        // The result bean itself is changed here, so the local
                                        // path stays on it for any later use of the same item.
                                        musicFileBean.localurl = localurl;
                                        MusicChoiceEvent localEvent = new MusicChoiceEvent();
                                        localEvent.musicFileBean = musicFileBean;
                                        EventBus.getDefault().post(localEvent);
                                    }


                                    @Override
                                    public void onError(Throwable throwable) {
                                        ToastUtils.showShortToast("音乐加载失败");
                                    }
                                });

                            } else {
                                MusicChoiceEvent localEvent = new MusicChoiceEvent();
                                localEvent.musicFileBean = musicFileBean;
                                EventBus.getDefault().post(localEvent);
                            }
                        }
                    });
                    return mHolder;
                }
            };
            search_list.setAdapter(adapter);
            adapter.setOnItemClickListener(new EasyRecycleViewAdapter.OnItemClickListener<MusicFileBean>() {
                @Override
                public void OnItemClick(MusicFileBean musicFileBean, int position) {
                    // Playback is stopped before every toggle, so tapping an open row closes it
                    // and stops the audio. Example: tap row 2 and it opens and plays. Tap row 5
                    // and row 2 closes, row 5 opens and plays. Tap row 5 again and it closes with
                    // nothing playing.
                    releasePlayer();
                    musicFileBean.open = !musicFileBean.open;
                    if (oldMusicBean != musicFileBean && oldMusicBean != null) {
                        oldMusicBean.open = false;
                        if (oldPosition >= 0) {
                            RecyclerView.ViewHolder viewHolder = search_list.findViewHolderForAdapterPosition(oldPosition);
                            // A visible row is rebound directly. An off-screen row is only marked
                            // changed, so it picks up its closed state when it is bound again.
                            if (viewHolder instanceof MusicHolder) {
                                ((MusicHolder) viewHolder).bindData(oldMusicBean);
                            } else {
                                adapter.notifyItemChanged(oldPosition);
                            }
                        }

                    }
                    oldMusicBean = musicFileBean;
                    oldPosition = position;
                    if (musicFileBean.open) {
                        playMusic(musicFileBean);
                    }
                    if (position >= 0) {
                        RecyclerView.ViewHolder viewHolder = search_list.findViewHolderForAdapterPosition(position);
                        if (viewHolder instanceof MusicHolder) {
                            ((MusicHolder) viewHolder).bindData(musicFileBean);
                        } else {
                            adapter.notifyItemChanged(position);
                        }
                    }

                }
            });
        }
        // Without this reset, the first tap after a new search would close a bean from the old
        // results and redraw whatever row now sits at its old position.
        oldMusicBean = null;
        // The cast requires music_list to be an ArrayList at runtime, or it throws a
        // ClassCastException.
        adapter.syncDatas((ArrayList<MusicFileBean>) musicListBean.music_list);

    }

    /**
     * Shows history in place of the results and reloads the stored keywords for the current
     * session user on every call. The delete and search callbacks are attached only when the
     * adapter is first created.
     */
    public void showHistoryView() {
        ViewUtils.hideView(empty_view);
        ViewUtils.hideView(search_list);
        ViewUtils.showView(history_list);
        List<String> searchMusicHistorys = IMSettings.getInstance().getCache(SessionManager.getInstance().getSessionUserId()).getSearchMusicHistories();
        if (historyAdapter == null) {
            historyAdapter = new SearchMusicHistoryAdapter();
            history_list.setAdapter(historyAdapter);
            historyAdapter.setOnViewClickListener(new SearchMusicHistoryAdapter.OnViewClickListener() {
                @Override
                public void onDelete(String content) {
                    // A delete removes the keyword from the per-user cache and from the displayed
                    // list, then resyncs the adapter so the row disappears.
                    IMSettings.getInstance().getCache(SessionManager.getInstance().getSessionUserId()).removeSearchMusicHistory(content);
                    searchMusicHistorys.remove(content);
                    historyAdapter.syncDatas((ArrayList<String>) searchMusicHistorys);
                }

                @Override
                public void onSearch(String content) {
                    // The outer listener hears about the search first, for example to fill the
                    // search box, and then the search runs, which stores the keyword in the
                    // history again.
                    if (onSearchHistoryItemClickListener != null) {
                        onSearchHistoryItemClickListener.onSearch(content);
                    }
                    startSearch(content);
                }
            });
        }
        historyAdapter.syncDatas((ArrayList<String>) searchMusicHistorys);
    }


    public void setOnSearchHistoryItemClickListener(OnSearchHistoryItemClickListener onSearchHistoryItemClickListener) {
        this.onSearchHistoryItemClickListener = onSearchHistoryItemClickListener;
    }

    private OnSearchListScrollListener onSearchListScrollListener;

    public void setOnSearchListScrollListener(OnSearchListScrollListener onSearchListScrollListener) {
        this.onSearchListScrollListener = onSearchListScrollListener;
    }

    /**
     * Empties both lists but leaves their visibility as it was, so an empty history or result list
     * may stay on screen.
     */
    public void clearn() {
        if (historyAdapter != null) {
            historyAdapter.clear();
            historyAdapter.notifyDataSetChanged();
        }
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        
    }

    private void  releasePlayer(){
        SingleMusicPlayer.getInstance().releasePlayer();

    }
    private void playMusic(MusicFileBean musicFileBean) {
        // Plays only a result that has a url and is currently open, so a row that has just been
        // closed never restarts playback.
        if (TextUtils.isEmpty(musicFileBean.url)||!musicFileBean.open) {
            return;
        }
        SingleMusicPlayer.getInstance().playMusic(musicFileBean.url);

    }

    public interface OnSearchHistoryItemClickListener {
        void onSearch(String content);
    }

    public interface OnSearchListScrollListener {
        void onScrollStateChanged();
    }
}
