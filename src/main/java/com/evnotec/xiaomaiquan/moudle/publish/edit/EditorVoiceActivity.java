/*
 * Runs the screen that mixes a recorded voice with background music over a chosen background
 * picture before publishing. bgPlayer carries the music and orPlayer the voice, both obtained from
 * SingleMusicPlayer. playMusic prepares each one that has a source, using the current bgVolume and
 * orVolume, and runs on resume, on each music choice and on each volume change. A track is
 * requested from ChangeMusicPresenter at start and can be replaced through the music dialog. The
 * next button bundles the paths and the players' volumes into a PublishVoiceBean for
 * PublishActivity, and releasePlayer frees both players on destroy.
 */
package com.evnotec.xiaomaiquan.moudle.publish.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.OnRequestCallBackListener;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.common.multiimagepicker.ImageData;
import com.evnotec.xiaomaiquan.common.multiimagepicker.MultiImagePickerDialog;
import com.evnotec.xiaomaiquan.moudle.publish.PublishActivity;
import com.evnotec.xiaomaiquan.moudle.publish.bean.LocalImageData;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.PublishVoiceBean;
import com.evnotec.xiaomaiquan.moudle.publish.fragment.PublishMusicDialog;
import com.evnotec.xiaomaiquan.moudle.publish.music.SingleMusicPlayer;
import com.evnotec.xiaomaiquan.moudle.publish.presenter.ChangeMusicPresenter;
import com.evnotec.xiaomaiquan.moudle.publish.util.MusicSelectListener;
import com.evnotec.xiaomaiquan.moudle.publish.view.ChoiceMusicTabView;
import com.evnotec.xiaomaiquan.moudle.publish.view.VoiceWeightDialog;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.utils.finic.PublishFinic;
import com.evnotec.xiaomaiquan.widget.FixWidthBitmapTransformation;
import com.evnotec.xiaomaiquan.widget.dialog.KqDialogSureCancel;
import com.evnotec.xiaomaiquan.widget.roundview.RoundTextView;

public class EditorVoiceActivity extends XMLBaseActivity implements View.OnClickListener {

    public static final String VOICE_PATH = "voice_path";
    public static final String VOICE_LOCALIMAGEDATA = "localImageData";
    private ChoiceMusicTabView alivc_music;
    private View record_title_view;
    private View voice_weight_change;
    private View next_bt;
    private String voicePath;
    private PublishMusicDialog musicDialog;
    private MusicFileBean musicBean;
    private SimpleExoPlayer bgPlayer;
    private SimpleExoPlayer orPlayer;
    /**
     * Volumes run from 0 to 1 and the weight dialog maps them to and from 0 to 100, so these
     * defaults open it at 20 and 100.
     */
    private float bgVolume = 0.2f;
    private float orVolume = 1f;
    private VoiceWeightDialog weightDialog;
    private ImageView bg_image;
    private RoundTextView change_bg_bt;
    /**
     * Load overwrites url, width and height on this object, and the next button forwards it to the
     * publish screen.
     */
    private LocalImageData localImageData;
    private View aliyun_back;

    public static void start(Context context, String voicePath, LocalImageData data) {
        Intent intent = new Intent(context, EditorVoiceActivity.class);
        intent.putExtra(VOICE_PATH, voicePath);
        intent.putExtra(VOICE_LOCALIMAGEDATA, data);
        context.startActivity(intent);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_editor_voice);
    }

    @Override
    protected void initView() {
        alivc_music = (ChoiceMusicTabView) getView(R.id.alivc_music);
        record_title_view = getView(R.id.record_title_view);
        voice_weight_change = getView(R.id.voice_weight_change);
        next_bt = getView(R.id.next_bt);
        bg_image = (ImageView) getView(R.id.bg_image);
        aliyun_back = getView(R.id.aliyun_back);
        change_bg_bt = (RoundTextView) getView(R.id.change_bg_bt);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        PublishFinic.add(this);
        StatusBarUtil.setMarginSmart(getContext(), record_title_view);

        voicePath = getIntent().getStringExtra(VOICE_PATH);
        localImageData = (LocalImageData) getIntent().getSerializableExtra(VOICE_LOCALIMAGEDATA);
        // Dereferences the LocalImageData extra, so launching without it throws a
        // NullPointerException.
        Load(localImageData.url);
        initPlayer();
        // Music playback waits for the presenter callback. On error playMusic still runs but plays
        // only the voice, because musicBean is still null.
        getChangeMusic();
    }

    private void initPlayer() {
        // The same accessor is called for both fields; everything below treats bgPlayer as the
        // music track and orPlayer as the voice.
        bgPlayer = SingleMusicPlayer.getInstance().getPlayer();
        orPlayer = SingleMusicPlayer.getInstance().getPlayer();
    }


    @Override
    protected void initLinstener() {
        alivc_music.setOnClickListener(this);
        voice_weight_change.setOnClickListener(this);
        next_bt.setOnClickListener(this);
        change_bg_bt.setOnClickListener(this);
        aliyun_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alivc_music:
                musicDialog = new PublishMusicDialog((Activity) getContext(), (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content));
                musicDialog.setMusicSelectListener(new MusicSelectListener() {
                    @Override
                    public void onMusicSelect(MusicFileBean bean, long startTime) {
                        musicBean = bean;
                        alivc_music.setText(bean.title);
                        playMusic();
                    }
                });
                musicDialog.show();
                break;
            case R.id.voice_weight_change:
                // The dialog is built once with the current percentages, but a fresh progress
                // listener is set on each open.
                if (weightDialog == null)
                    weightDialog = new VoiceWeightDialog((int) (bgVolume * 100), (int) (orVolume * 100));
                weightDialog.setProgressChangeListener(new VoiceWeightDialog.OnProgresschangeListener() {
                    @Override
                    public void onMusicProgressChange(int progress) {
                        if (bgPlayer != null) {
                            // For example, progress 35 becomes 0.35; playMusic then prepares both
                            // players again with the new volumes.
                            bgVolume = progress * 1.0f / 100;
                            playMusic();
                        }
                    }

                    @Override
                    public void onOriginalProgressChange(int progress) {
                        if (orPlayer != null) {
                            orVolume = progress * 1.0f / 100;
                            playMusic();
                        }
                    }
                });
                weightDialog.show(getSupportFragmentManager(), "EditorVoiceActivity");
                break;
            case R.id.next_bt:
                // Publishing requires a music track; without one, a toast is shown and nothing is
                // started.
                if (musicBean == null) {
                    ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u97f3\u4e50");
                    return;
                }
                PublishVoiceBean ugc = new PublishVoiceBean();
                ugc.voicePath = voicePath;
                // Prefers the local file and falls back to the remote url when localurl is empty.
                ugc.musicPath = TextUtils.isEmpty(musicBean.localurl) ? musicBean.url : musicBean.localurl;
                // Volumes are read back from the players, so they equal the last values playMusic
                // set, or the players' own values if it never set them.
                ugc.voiceVolume = orPlayer.getVolume();
                ugc.musicVolume = bgPlayer.getVolume();
                Intent intent = new Intent(getContext(), PublishActivity.class);
                intent.putExtra("voice_ugc", ugc);
                // 3 is the same value as PublishDataBean.UGC_VOICE.
                intent.putExtra("ugc_type", 3);
                intent.putExtra("localImageData", localImageData);
                // Uses the current background url, which Load updates for each picked picture.
                intent.putExtra("svideo_thumbnail", localImageData.url);
                startActivity(intent);
                break;
            case R.id.change_bg_bt:
                MultiImagePickerDialog imagePickerDialog = new MultiImagePickerDialog((Activity) getContext(), (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content));
                imagePickerDialog.setOnImagePickListener(new MultiImagePickerDialog.OnImagePickListener() {
                    @Override
                    public boolean onImagePick(@NonNull ImageData.ImageInfo info) {
                        // Load also stores the path in localImageData.url, so the next publish
                        // sends the picked picture.
                        Load(info.path);
                        return true;
                    }
                });
                imagePickerDialog.show();

                break;
            case R.id.aliyun_back:
                onBackPressed();
                break;
        }

    }

    private void playMusic() {
        // Music needs a chosen track and voice needs a non-empty path. Each branch sets
        // play-when-ready and the volume, then prepares a fresh source, so each call starts that
        // player from the beginning.
        if (musicBean != null && bgPlayer != null) {
            bgPlayer.setPlayWhenReady(true);
            bgPlayer.setVolume(bgVolume);
            bgPlayer.prepare(SingleMusicPlayer.getInstance().getDataSource(TextUtils.isEmpty(musicBean.localurl) ? musicBean.url : musicBean.localurl));
        }

        if (!TextUtils.isEmpty(voicePath) && orPlayer != null) {
            orPlayer.setPlayWhenReady(true);
            orPlayer.setVolume(orVolume);
            orPlayer.prepare(SingleMusicPlayer.getInstance().getDataSource(voicePath));
        }

    }

    /**
     * Nulls the fields after release so later playMusic and onPause calls skip the players.
     */
    public void releasePlayer() {
        if (orPlayer != null) {
            orPlayer.setPlayWhenReady(false);
            orPlayer.release();
            orPlayer = null;
        }
        if (bgPlayer != null) {
            bgPlayer.setPlayWhenReady(false);
            bgPlayer.release();
            bgPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PublishFinic.remove(this);
        releasePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses without releasing; onResume then calls playMusic, which prepares the sources
        // again.
        if (bgPlayer != null)
            bgPlayer.setPlayWhenReady(false);
        if (orPlayer != null)
            orPlayer.setPlayWhenReady(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        playMusic();
    }

    /**
     * Each call creates a new presenter and makes a new request.
     */
    public void getChangeMusic() {
        ChangeMusicPresenter presenter = new ChangeMusicPresenter(getContext());
        presenter.setOnRequestCallBackListener(new OnRequestCallBackListener<MusicFileBean>() {
            @Override
            public void onSuccess(MusicFileBean data) {
                musicBean = data;
                alivc_music.setText(data.title);
                playMusic();
            }

            @Override
            public void onError(Throwable throwable) {
                playMusic();
            }
        });
        presenter.getMusic();
    }

    /**
     * Stores the url before loading, so localImageData.url changes even when loading fails, while
     * width and height change only on success.
     */
    private void Load(String url) {
        localImageData.url = url;
        CustomViewTarget<View, Drawable> drawableCustomViewTarget = new CustomViewTarget<View, Drawable>(bg_image) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {

            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onResourceReady(@NonNull Drawable image, @Nullable Transition<? super Drawable> transition) {
                // The transformed drawable's intrinsic size is recorded so the forwarded
                // LocalImageData carries it.
                localImageData.width = image.getIntrinsicWidth();
                localImageData.height = image.getIntrinsicHeight();

                bg_image.setImageDrawable(image);
                // Animated results such as WebP drawables play only once started.
                if (image instanceof Animatable)
                    ((Animatable) image).start();
            }
        };

        Glide.with(getContext()).load(url)
                .optionalTransform(new FixWidthBitmapTransformation())
                .optionalTransform(WebpDrawable.class,
                        new WebpDrawableTransformation(new MultiTransformation<Bitmap>(new FixWidthBitmapTransformation())))
                .into(drawableCustomViewTarget);
    }

    @Override
    public void onBackPressed() {
        KqDialogSureCancel dialog = new KqDialogSureCancel(getContext());
        dialog.setTitleText("\u4f60\u6709\u672a\u53d1\u5e03\u7684\u58f0\u97f3\uff0c\u786e\u8ba4\u9000\u51fa?").setSureText("\u786e\u5b9a").setLeftBlack().show();
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
