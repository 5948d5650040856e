/*
 * Builds a bottom ViewDialog inside the given parent view. It holds two tab fragments, shown and
 * hidden through the host activity's fragment manager, and a search overlay driven by an EditText.
 * Views, fragments and listeners are wired 500 ms after construction, and until then the fragment
 * list is empty, so show does not switch tabs. A track picked in either fragment, or delivered by
 * a MusicChoiceEvent, goes to the outer listener and the dialog hides. Each hide notifies the
 * dismiss listener, unregisters from the bus, stops the shared player and removes both fragments,
 * which show adds back later.
 */
package com.evnotec.xiaomaiquan.moudle.publish.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.idonans.backstack.ViewBackLayer;
import com.idonans.backstack.dialog.ViewDialog;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.StringLengthInputFilter;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.moudle.publish.event.MusicChoiceEvent;
import com.evnotec.xiaomaiquan.moudle.publish.listener.MusicDownloadCallback;
import com.evnotec.xiaomaiquan.moudle.publish.music.SingleMusicPlayer;
import com.evnotec.xiaomaiquan.moudle.publish.util.MusicSelectListener;
import com.evnotec.xiaomaiquan.moudle.publish.view.PublishMusicSearchView;
import com.evnotec.xiaomaiquan.moudle.user.view.MyTabLayoutView;
import com.evnotec.xiaomaiquan.net.download.DownLoadManager;
import com.evnotec.xiaomaiquan.utils.KeyboardUtils;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bottom dialog hosting the discover and favourites tabs plus a search overlay. A selected track
 * is forwarded to the outer listener, after downloading it when IS_DOWNLOAD is set and
 * setNotDownload was not called on this dialog.
 */
public class PublishMusicDialog implements View.OnClickListener, MusicSelectListener {
    private PublishMusicSearchView searchView;
    private MyTabLayoutView mMyTabLaypoutView;
    private View btn_close;
    private View tv_cancle;
    private FrameLayout content_view;
    private ViewDialog mViewDialog;
    /**
     * Tab fragments in tab order, with discover at index 0 and favourites at index 1. initData
     * fills it once.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private Context mContext;
    private EditText mEditText;

    /**
     * Kept as fields so their selection listener can be set and their playback stopped when search
     * opens.
     */
    private FindMusicFragment findMusicFragment;
    private CollectionMusicListFragment collectionMusicListFragment;
    private MusicSelectListener musicSelectListener;
    /**
     * The download whose result is awaited. A newer selection replaces it, so only the latest
     * download's onFinish acts.
     */
    private DownLoadManager musicLoader;

    private View root_view;
    private Activity mActivity;
    private OnDismissListener dismissListener;
    /**
     * Per-instance switch, cleared only by setNotDownload.
     */
    private boolean mDownload = true;
    /**
     * Last selected tab, re-applied by show after the hide removed the fragments.
     */
    private int mCurrentIndex;
    /**
     * Static, so every instance shares it. The constructor resets it to true and setNotDownload
     * clears it. A download happens only when both this and mDownload are true.
     */
    public static boolean IS_DOWNLOAD = true;

    public PublishMusicDialog(Activity activity, ViewGroup parentView) {
        mViewDialog = new ViewDialog.Builder(activity)
                .setOnHideListener(new ViewBackLayer.OnHideListener() {
                    @Override
                    public void onHide(boolean animated) {
                        // Runs on each hide: it tells the owner, stops event delivery, stops the
                        // shared player and removes both fragments so the next changedfragment
                        // adds them again.
                        if (dismissListener != null) {
                            dismissListener.onDismiss();
                        }

                        if (EventBus.getDefault().isRegistered(PublishMusicDialog.this)) {
                            EventBus.getDefault().unregister(PublishMusicDialog.this);
                        }
                        SingleMusicPlayer.getInstance().releasePlayer();
                        removeFragments();
                    }
                }).setOnShowListener(new ViewBackLayer.OnShowListener() {
                    @Override
                    public void onShow() {
                        if (dismissListener != null) {
                            dismissListener.onShow();
                        }
                    }
                })
                .setParentView(parentView)
                .setCancelable(true)
                .defaultAnimation()
                .setContentView(R.layout.fragment_publish_music_layout)
                .create();

        // Registration happens here and in show; the hide listener unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // changedfragment and removeFragments cast mActivity to FragmentActivity, so the activity
        // passed in must be one.
        mContext = mViewDialog.getActivity();
        mActivity = activity;
        // Each new dialog restores the shared flag, so a setNotDownload call on an earlier
        // instance stops affecting this one's check.
        IS_DOWNLOAD = true;
        // The Handler binds to the constructing thread's looper. Until this runs, the view fields
        // are null and fragments is empty.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initView(mViewDialog);
                initData();
                initListener();
            }
        }, 500);
    }

    /**
     * Selections then skip the download and pass the bean with its remote url straight through.
     */
    public void setNotDownload() {
        IS_DOWNLOAD = false;
        mDownload = false;
    }

    public void show() {
        // Registers again because the previous hide unregistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mViewDialog.show();
        if (!fragments.isEmpty()) {
            changedfragment(mCurrentIndex);
        }
    }

    public void hide() {
        mViewDialog.hide(false);
    }

    protected void initView(ViewDialog rootView) {
        mMyTabLaypoutView = (MyTabLayoutView) rootView.findViewById(R.id.mMyTabLaypoutView);
        btn_close = rootView.findViewById(R.id.btn_close);
        tv_cancle = rootView.findViewById(R.id.tv_cancle);
        content_view = (FrameLayout) rootView.findViewById(R.id.content_view);
        mEditText = (EditText) rootView.findViewById(R.id.mEditText);
        searchView = (PublishMusicSearchView) rootView.findViewById(R.id.search_view);
        root_view = rootView.findViewById(R.id.root_view);
    }

    /**
     * Clicks on root_view go to onClick, which ignores every id but btn_close, so taps on the root
     * do nothing.
     */
    protected void initListener() {
        btn_close.setOnClickListener(this);
        root_view.setOnClickListener(this);
        mMyTabLaypoutView.setOnTabSelectListener(new MyTabLayoutView.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                changedfragment(position);
            }
        });

        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens search only when it is not already visible. It makes the field focusable
                // again (cancel turns that off), raises the keyboard, overlay and cancel button,
                // shows history, and stops playback in both tabs.
                if (searchView.getVisibility() != View.VISIBLE) {
                    mEditText.setFocusable(true);
                    mEditText.setFocusableInTouchMode(true);
                    mEditText.requestFocus();
                    mEditText.requestFocusFromTouch();
                    KeyboardUtils.showKeyboard(mContext, mEditText);
                    ViewUtils.showView(searchView);
                    ViewUtils.showView(tv_cancle);
                    searchView.showHistoryView();
                    if (findMusicFragment != null) {
                        findMusicFragment.release();
                    }
                    if (collectionMusicListFragment != null) {
                        collectionMusicListFragment.release();
                    }
                }
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text makes the TextWatcher switch to history. Making the field
                // unfocusable lets a later tap arrive as a click that reopens search.
                mEditText.setText("");
                KeyboardUtils.closeKeyboard(mContext, mEditText);
                mEditText.setFocusable(false);
                mEditText.setFocusableInTouchMode(false);
                ViewUtils.hideView(searchView);
                ViewUtils.hideView(tv_cancle);
                searchView.clearn();
            }
        });

        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 点击回车按钮，触发事件
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    KeyboardUtils.closeKeyboard(mContext, mEditText);
                    String keywords = mEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(keywords)) {
                        ToastUtils.showShortToast("搜索内容不能为空");
                        return false;
                    }
                    String searchName = mEditText.getText().toString();
                    searchView.startSearch(searchName);
                }
                return false;
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field, by typing or through setText(""), returns the overlay to
                // history.
                if (TextUtils.isEmpty(s)) {
                    searchView.showHistoryView();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchView.setOnSearchHistoryItemClickListener(new PublishMusicSearchView.OnSearchHistoryItemClickListener() {
            @Override
            public void onSearch(String searchName) {
                // Only fills the field with the entry and drops focus; this listener starts no
                // search itself.
                KeyboardUtils.closeKeyboard(mContext, mEditText);
                mEditText.setText(searchName);
                mEditText.clearFocus();
            }
        });
        searchView.setOnSearchListScrollListener(new PublishMusicSearchView.OnSearchListScrollListener() {
            @Override
            public void onScrollStateChanged() {
                KeyboardUtils.closeKeyboard(mContext, mEditText);
            }
        });
        // Limits input through StringLengthInputFilter with a length of 30.
        mEditText.setFilters(new InputFilter[]{new StringLengthInputFilter(30, true)});
    }

    /**
     * Tab positions index fragments directly, so the title order must match the order fragments
     * are added.
     */
    protected void initData() {
        List<String> titles = new ArrayList<String>();
        titles.add("发现音乐");
        titles.add("我的收藏");

        mMyTabLaypoutView.setTitles(titles, 0);
        findMusicFragment = new FindMusicFragment();
        collectionMusicListFragment = new CollectionMusicListFragment();
        fragments.add(findMusicFragment);
        fragments.add(collectionMusicListFragment);
        changedfragment(0);
        // The listeners are set after the commit is queued. commitAllowingStateLoss runs later,
        // before the fragments start.
        findMusicFragment.setMusicSelectListener(this);
        collectionMusicListFragment.setMusicSelectListener(this);

        searchView.setEditText(mEditText);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            hide();
        }
    }

    /**
     * Tablaout选择
     *
     * @param index
     */
    public void changedfragment(int index) {
        // Builds one transaction. The chosen index is shown, or added to music_container_layout
        // the first time; every other added fragment is hidden. Example: choosing index 1 for the
        // first time adds favourites and hides discover. An out-of-range index hides both.
        mCurrentIndex = index;
        FragmentManager supportFragmentManager = ((FragmentActivity) mActivity).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (index == i) {
                if (fragment.isAdded()) {
                    fragmentTransaction.show(fragment);
                } else {
                    fragmentTransaction.add(R.id.music_container_layout, fragment);
                }
            } else {
                if (fragment.isAdded()) {
                    fragmentTransaction.hide(fragment);
                }
            }
        }
        // Allowing state loss keeps the commit from throwing after the activity saved its state.
        // The commit runs asynchronously.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void removeFragments() {
        FragmentTransaction transaction = ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment.isAdded()) {
                transaction.remove(fragment);
            }
        }
        // commitNow completes the removal before returning, so isAdded is false by the time show
        // calls changedfragment.
        transaction.commitNowAllowingStateLoss();
    }

    public void setMusicSelectListener(MusicSelectListener musicSelectListener) {
        this.musicSelectListener = musicSelectListener;
    }

    /**
     * 音乐选择
     *
     * @param musicFileBean
     * @param startTime
     */
    @Override
    public void onMusicSelect(final MusicFileBean musicFileBean, final long startTime) {
        // Each selection starts its own DownLoadManager and points musicLoader at it. onFinish
        // ignores any loader that is no longer current. Example: select A, then B before A
        // finishes; A's onFinish sees a mismatch and returns, and B's sets localurl, forwards B
        // and hides.
        if (IS_DOWNLOAD && mDownload) {
            final DownLoadManager loader = new DownLoadManager(mContext);
            musicLoader = loader;
            musicLoader.downloadMusic(musicFileBean.url, new MusicDownloadCallback() {
                @Override
                public void onFinish(String localurl) {
                    if (musicLoader != loader) {
                        return;
                    }
                    musicLoader = null;
                    musicFileBean.localurl = localurl;
                    if (musicSelectListener != null) {
                        musicSelectListener.onMusicSelect(musicFileBean, startTime);
                    }
                    hide();
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        } else {
            // Without a download, the bean is forwarded with only its remote url and the dialog
            // hides.
            if (musicSelectListener != null) {
                musicSelectListener.onMusicSelect(musicFileBean, startTime);
            }
            hide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicChoiceEvent(MusicChoiceEvent event) {
        // Forwards with start time 0 and hides, but only when both the bean and the outer listener
        // exist. No download happens here, whatever the flags say.
        MusicFileBean musicFileBean = event.musicFileBean;
        if (musicFileBean != null) {
            if (musicSelectListener != null) {
                musicSelectListener.onMusicSelect(musicFileBean, 0);
                hide();
            }
        }
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * onShow and onDismiss are called from the ViewDialog's show and hide listeners set up in the
     * constructor.
     */
    public interface OnDismissListener {
        void onDismiss();

        void onShow();
    }
}
