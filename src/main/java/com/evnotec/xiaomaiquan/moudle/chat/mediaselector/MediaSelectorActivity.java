/*
 * Hosts the chat media picker: it adds the recording fragment and listens on the default EventBus
 * for a MediaSelectorFinishEvent. When that event arrives, the picked image or video is packed
 * into a MediaSelectorResult, returned as RESULT_OK, and the activity finishes. The bus
 * registration made in onCreate is paired with the unregister in onDestroy. The fragment is looked
 * up by tag so that a restored instance is reused rather than duplicated.
 */
package com.evnotec.xiaomaiquan.moudle.chat.mediaselector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.idonans.lang.thread.Threads;
import com.idonans.systeminsets.SystemUiHelper;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.BaseActivity;
import com.evnotec.xiaomaiquan.common.SafetyRunnable;
import com.evnotec.xiaomaiquan.moudle.publish.fragment.AlivcSvideoRecordFragment;
import com.evnotec.xiaomaiquan.moudle.publish.record.ShotModle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class MediaSelectorActivity extends BaseActivity {
    private static final boolean DEBUG = Debug.isDebug();

    private static final String FRAGMENT_TAG_MEDIA_SELECTOR = "xmq_fragment_media_selector";

    public static Intent startIntent(Context context) {
        return new Intent(context, MediaSelectorActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUiHelper.from(getWindow())
                .layoutStatusBar()
                .layoutStable()
                .setLightStatusBar()
                .apply();

        // The activity registers before the fragment exists, so a finish event posted by the
        // fragment cannot be missed; onDestroy unregisters so the bus no longer holds a destroyed
        // activity.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_media_selector);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // After recreation the fragment manager restores the tagged fragment, so a new one is
        // added only when none is found; commitNow makes it attached before onCreate returns.
        AlivcSvideoRecordFragment fragment = findMediaSelectorFragment();
        if (fragment == null) {
            fragment = AlivcSvideoRecordFragment.startRecord(ShotModle.CHAT);
            fragmentManager.beginTransaction()
                    .add(R.id.custom_content_view, fragment, FRAGMENT_TAG_MEDIA_SELECTOR)
                    .commitNow();
        }
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread even when the poster is already on it, so
     * the poster is not blocked by this handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMediaSelectorFinishEvent(MediaSelectorFinishEvent event) {
        if (DEBUG) {
            Timber.v("onMediaSelectorFinishEvent");
        }

        Timber.v("");

        // The finishing and destroyed checks run when the posted runnable executes, because the
        // activity may close between event delivery and that moment.
        Threads.postUi(new SafetyRunnable(() -> {
            if (isFinishing()) {
                return;
            }

            if (isDestroyed()) {
                return;
            }

            // If both objects are set, the image wins; if neither is set, only an error is logged
            // and no result is set, so the activity stays open.
            if (event.imageObject != null) {
                Intent intent = new Intent();
                // The caller reads the result back from this extra key, and the video branch uses
                // the same key.
                intent.putExtra("object_20190708", MediaSelectorResult.valueOf(event.imageObject));
                setResult(RESULT_OK, intent);
                finish();
                return;
            }

            if (event.videoObject != null) {
                Intent intent = new Intent();
                intent.putExtra("object_20190708", MediaSelectorResult.valueOf(event.videoObject));
                setResult(RESULT_OK, intent);
                finish();
                return;
            }

            Timber.e("onMediaSelectorFinishEvent unknown args");
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    private AlivcSvideoRecordFragment findMediaSelectorFragment() {
        return (AlivcSvideoRecordFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_MEDIA_SELECTOR);
    }

}
