package com.evnotec.xiaomaiquan.moudle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.ViewUtil;
import com.idonans.systeminsets.SystemUiHelper;
import com.evnotec.xiaomaiquan.MainActivity;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.manager.NavManager;
import com.evnotec.xiaomaiquan.utils.OkHttpClientUtil;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class SplashActivity extends XMLBaseActivity {
    private TextureView mVideoTexture;
    @Nullable
    private SimpleExoPlayer mPlayer;
    private ViewGroup mNavContainer;
    private View mBtnEnter;
    private boolean mPendingToDirectToMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUiHelper.from(getWindow())
                .layoutStatusBar()
                .layoutNavigationBar()
                .layoutStable()
                .setLightStatusBar(true)
                .apply();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void initView() {
        mNavContainer = (ViewGroup) getView(R.id.nav_container);
        mVideoTexture = (TextureView) getView(R.id.video_texture);
        mBtnEnter = getView(R.id.btn_enter);
        ViewUtil.onClick(mBtnEnter, v -> {
            Intent i = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        });
    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (NavManager.getInstance().needShowNav()) {
            NavManager.getInstance().setNavShown();
            ViewUtil.setVisibilityIfChanged(mNavContainer, View.VISIBLE);
            try {
                if (mPlayer == null) {
                    mPlayer = ExoPlayerFactory.newSimpleInstance(ContextUtil.getContext());
                    mPlayer.setVideoTextureView(mVideoTexture);
                    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                            new DefaultDataSourceFactory(
                                    ContextUtil.getContext(),
                                    new OkHttpDataSourceFactory(
                                            OkHttpClientUtil.createDefaultOkHttpClient(),
                                            "local"
                                    )
                            )).createMediaSource(Uri.parse("file:///android_asset/splash.mov"));
                    mPlayer.prepare(mediaSource);
                    mPlayer.setPlayWhenReady(true);
                }
            } catch (Throwable e) {
                Timber.e(e);
            }
        } else {
            ViewUtil.setVisibilityIfChanged(mNavContainer, View.GONE);
            requestRedirect(new WeakReference<>(this), 1000L);
        }
    }

    private static void requestRedirect(WeakReference<SplashActivity> ref, long delayMillis) {
        Threads.postUi(() -> {
            SplashActivity activity = ref.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.directToMain();
        }, delayMillis);
    }

    private void directToMain() {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        } else {
            mPendingToDirectToMain = true;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mPendingToDirectToMain) {
            mPendingToDirectToMain = false;
            directToMain();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Throwable e) {
            Timber.e(e);
        }
        super.onDestroy();
    }

}
