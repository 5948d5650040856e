/*
 * Builds a text post with background music over a background image, then hands it to the words
 * editor. A default track is fetched through ChangeMusicPresenter, and the user can replace it
 * through PublishMusicDialog. Either way the track plays on the player taken from
 * SingleMusicPlayer. A SoftKeyboardListenerLayout adjusts the layout as the keyboard opens and
 * closes, and it collapses whitespace when the keyboard hides. The publish button checks that
 * music and non-blank text are present, then packs the music, image and text into a
 * PublishWordsBeean. Lifecycle and hidden-state callbacks pause and resume playback, and onDestroy
 * releases the player.
 */
package com.evnotec.xiaomaiquan.moudle.publish.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.OnRequestCallBackListener;
import com.evnotec.xiaomaiquan.base.XMLBaseFragment;
import com.evnotec.xiaomaiquan.common.StringLengthInputFilter;
import com.evnotec.xiaomaiquan.common.multiimagepicker.ImageData;
import com.evnotec.xiaomaiquan.moudle.publish.bean.LocalBgMusicData;
import com.evnotec.xiaomaiquan.moudle.publish.bean.LocalImageData;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.PublishWordsBeean;
import com.evnotec.xiaomaiquan.moudle.publish.edit.EditorWordsActivity;
import com.evnotec.xiaomaiquan.moudle.publish.music.SingleMusicPlayer;
import com.evnotec.xiaomaiquan.moudle.publish.presenter.ChangeMusicPresenter;
import com.evnotec.xiaomaiquan.moudle.publish.util.MusicSelectListener;
import com.evnotec.xiaomaiquan.moudle.publish.view.ChoiceMusicTabView;
import com.evnotec.xiaomaiquan.moudle.publish.view.PublishBgView;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.KeyboardUtils;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.widget.dialog.KqDialogSureCancel;
import com.evnotec.xiaomaiquan.widget.systeminsets.SoftKeyboardListenerLayout;

import timber.log.Timber;

public class PublishWordsFragment extends XMLBaseFragment {

    //文字录制
    private EditText mEditText;
    private PublishBgView mPublishBgView;
    private View publish_bt;
    private View aliyun_back;
    private View wordsEtLayout;
    private ChoiceMusicTabView alivc_music;
    /**
     * Set from SingleMusicPlayer in initData and nulled by releasePlayer; every player method here
     * checks for null first.
     */
    private SimpleExoPlayer mPlayer;
    /**
     * The current track: set by the fetched default or a dialog choice, and required before
     * publishing.
     */
    private MusicFileBean musicBean;
    private View record_title_view;

    //键盘高度监听
    private SoftKeyboardListenerLayout mSoftKeyboardListenerLayout;
    private View mBtnPublishBottomSpace;
    /**
     * True while the soft keyboard is shown; the background touch listener reads it to decide
     * whether to close the keyboard.
     */
    private boolean softShow;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_publish_words;
    }

    @Override
    protected void initView(View root) {
        mSoftKeyboardListenerLayout = getView(R.id.soft_keyboard_listener_layout);
        mBtnPublishBottomSpace = getView(R.id.btn_publish_bottom_space);
        record_title_view = getView(R.id.record_title_view);
        StatusBarUtil.setMarginSmart(getContext(), record_title_view);
        alivc_music = getView(R.id.alivc_music);
        publish_bt = getView(R.id.publish_bt);
        mEditText = getView(R.id.mEditText);
        mPublishBgView = getView(R.id.mPublishBgView);
        aliyun_back = getView(R.id.aliyun_back);
        wordsEtLayout = getView(R.id.words_et_layout);

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initListener() {
        alivc_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and attached to the activity's content view,
                // so the fragment must be hosted by an Activity.
                musicDialog = new PublishMusicDialog((Activity) getContext(), ((ViewGroup) (((Activity) getContext()).findViewById(android.R.id.content))));
                musicDialog.setNotDownload();
                // Keeps the track URL from the moment the dialog opened, so onDismiss can tell
                // whether the user picked something else.
                String url = musicBean == null ? "" : musicBean.url;
                musicDialog.setMusicSelectListener(new MusicSelectListener() {
                    @Override
                    public void onMusicSelect(MusicFileBean select, long feed_id) {
                        if (select != null) {
                            musicBean = select;
                            alivc_music.setText(select.title);
                            playMusic(select.url);
                        }
                    }
                });
                musicDialog.setDismissListener(new PublishMusicDialog.OnDismissListener() {
                    @Override
                    public void onShow() {
                        pausePlayer();
                    }

                    @Override
                    public void onDismiss() {
                        // Resumes the old track only when the selection is unchanged; for example,
                        // if A was playing and B was chosen, onMusicSelect has already started B
                        // and A is not restarted.
                        if (!TextUtils.isEmpty(url) && musicBean != null && url.equals(musicBean.url))
                            playMusic(url);
                    }
                });
                musicDialog.show();
            }
        });
        publish_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeated taps so the editor is not opened twice.
                if (AntiShakeUtils.isInvalidClick(v)) return;
                if (musicBean == null) {
                    ToastUtils.showShortToast("请选择音乐");
                    return;
                }
                // The publish button appears for any non-empty text, so whitespace-only input is
                // rejected here.
                if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                    ToastUtils.showShortToast("请输入文字内容");
                    return;
                }

                LocalBgMusicData localBgMusicData = new LocalBgMusicData();
                localBgMusicData.url = musicBean.url;
                localBgMusicData.duration = musicBean.duration;

                LocalImageData image = new LocalImageData();
                ImageData.ImageInfo imageInfo = mPublishBgView.getImage();
                image.url = imageInfo.path;
                // Falls back to 200 when the image reports no size; an image reading 0 by 0 is
                // sent as 200 by 200.
                image.width = imageInfo.width > 0 ? imageInfo.width : 200;
                image.height = imageInfo.height > 0 ? imageInfo.height : 200;

                PublishWordsBeean publishWordsBeean = new PublishWordsBeean();
                publishWordsBeean.localBgMusicData = localBgMusicData;
                publishWordsBeean.localImageData = image;
                if (!TextUtils.isEmpty(mEditText.getText().toString())) {
                    // Each run of spaces, tabs or line breaks becomes one space; "a\n\n b" becomes
                    // "a b".
                    String text = mEditText.getText().toString().replaceAll("[\\r\\s\\n]+", " ");
                    publishWordsBeean.content = text;
                }
                EditorWordsActivity.start(getContext(), publishWordsBeean);
            }
        });
        aliyun_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation only when non-blank text would be lost; otherwise the
                // activity closes at once.
                if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                    new KqDialogSureCancel(getContext()).setTitleText("你有未发布的内容，确认取消？")
                            .setLeftBlack()
                            .setSureText("确定")
                            .setSureListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getActivity().finish();
                                }
                            })
                            .show();
                } else
                    getActivity().finish();
            }
        });

        //校针键盘高度
        mSoftKeyboardListenerLayout.setOnSoftKeyboardChangedListener(new SoftKeyboardListenerLayout.OnSoftKeyboardChangedListener() {
            @Override
            public void onSoftKeyboardShown() {
                Timber.v("onSoftKeyboardShown");
                // Removes the bottom spacer while the keyboard takes that space, and restores it
                // when the keyboard hides.
                ViewUtil.setVisibilityIfChanged(mBtnPublishBottomSpace, View.GONE);
                softShow = true;
                mPublishBgView.changeBlur();
                ViewUtils.hideView(record_title_view);
            }

            @Override
            public void onSoftKeyboardHidden() {
                Timber.v("onSoftKeyboardHidden");
                ViewUtil.setVisibilityIfChanged(mBtnPublishBottomSpace, View.VISIBLE);
                softShow = false;
                mPublishBgView.changeBlur();
                ViewUtils.showView(record_title_view);
                if (!TextUtils.isEmpty(mEditText.getText().toString())) {
                    String text = mEditText.getText().toString().replaceAll("[\\r\\s\\n]+", " ");
                    // Rewrites the text with each whitespace run collapsed to one space, using the
                    // same rule as publishing.
                    mEditText.setText(text);
                }
                // Makes the field unfocusable once the keyboard hides; the click listeners below
                // make it focusable again before showing the keyboard.
                mEditText.setFocusable(false);
            }
        });

        //字数
        mEditText.setFilters(
                new InputFilter[]{new StringLengthInputFilter(120, true)});
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.requestFocus();
                KeyboardUtils.showKeyboard(getContext(), mEditText);
            }
        });
        // Tapping the surrounding layout does the same as tapping the field, so the whole area
        // opens the keyboard.
        wordsEtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.requestFocus();
                KeyboardUtils.showKeyboard(getContext(), mEditText);
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The publish button is visible only while the field holds text.
                if (!TextUtils.isEmpty(s.toString())) {
                    ViewUtils.showView(publish_bt);
                } else {
                    ViewUtils.hideView(publish_bt);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mPublishBgView.setOnBgPictureChangeListener(new PublishBgView.OnBgPictureChangeListener() {
            @Override
            public void OnChange() {

            }
        });

        mPublishBgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the keyboard is shown, a touch on the background closes it and is
                // consumed; otherwise the touch passes on.
                if (softShow) {
                    KeyboardUtils.closeKeyboard(getActivity());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        mPlayer = SingleMusicPlayer.getInstance().getPlayer();
        // Fetches the default track; when it arrives it becomes the current track and starts
        // playing.
        getChangeMusic();
        mPublishBgView.changeBg();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and drops the reference, so later playMusic calls do nothing.
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the current track only while the fragment is not hidden.
        if (!hidden && musicBean != null)
            playMusic(musicBean.url);
    }

    public void playMusic(String path) {
        if (TextUtils.isEmpty(path)) return;
        if (mPlayer != null) {
            // Playback is requested before prepare, so the track starts as soon as it is ready; an
            // empty path is ignored.
            mPlayer.setPlayWhenReady(true);
            mPlayer.prepare(SingleMusicPlayer.getInstance().getDataSource(path));
        }
    }

    public void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void pausePlayer() {
        if (mPlayer != null) {
            // Pauses without releasing, so playMusic can use the same player again.
            mPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Mirrors the last onHiddenChanged value; onResume uses it to avoid playing while hidden.
     */
    private boolean hidden;
    private PublishMusicDialog musicDialog;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            // Showing the fragment again fetches a track, and a successful fetch replaces any
            // earlier choice in musicBean.
            getChangeMusic();
        } else {
            pausePlayer();
            mPublishBgView.changeBg();
        }
    }

    /**
     * Uses a new presenter for each call; on error nothing changes and the previous track stays
     * current.
     */
    public void getChangeMusic() {
        ChangeMusicPresenter changeMusicPresenter = new ChangeMusicPresenter(getContext());
        changeMusicPresenter.setOnRequestCallBackListener(new OnRequestCallBackListener<MusicFileBean>() {
            @Override
            public void onSuccess(MusicFileBean musicFileBean) {
                musicBean = musicFileBean;
                alivc_music.setText(musicFileBean.title);
                playMusic(musicFileBean.url);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
        changeMusicPresenter.getMusic();
    }

    public boolean hasPublishContent() {
        // Returns false before the views are bound, and for text that is empty after trimming.
        if (mEditText == null) return false;
        return !TextUtils.isEmpty(mEditText.getText().toString().trim());
    }

    public void clearText() {
        // Does nothing until the views are bound.
        if (mEditText == null) return;
        mEditText.setText("");
    }
}
