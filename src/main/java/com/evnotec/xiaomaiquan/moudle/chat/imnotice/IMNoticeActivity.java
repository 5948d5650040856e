/*
 * Hosts one system-notice list fragment under a fixed tag, reusing the restored instance after
 * recreation instead of adding another. It lays out behind a light status bar and lets the
 * fragment claim back presses before the default handling runs.
 */
package com.evnotec.xiaomaiquan.moudle.chat.imnotice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.idonans.systeminsets.SystemUiHelper;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.BaseActivity;

public class IMNoticeActivity extends BaseActivity {

    private static final String FRAGMENT_TAG_IM_NOTICE = "xmq_fragment_im_notice";

    public static void start(Context context) {
        Intent intent = new Intent(context, IMNoticeActivity.class);
        // NEW_TASK lets callers pass a non-activity context; CLEAR_TOP brings an existing instance
        // forward and finishes activities above it rather than stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemUiHelper.from(getWindow())
                .layoutStatusBar()
                .layoutStable()
                .setLightStatusBar()
                .apply();

        setContentView(R.layout.activity_im_notice);

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager has already restored the fragment
        // under this tag, so adding it unconditionally would stack a second copy; commitNow
        // attaches it before onCreate returns.
        IMNoticeFragment fragment = (IMNoticeFragment) fm.findFragmentByTag(FRAGMENT_TAG_IM_NOTICE);
        if (fragment == null) {
            fragment = new IMNoticeFragment();
            fm.beginTransaction()
                    .add(R.id.custom_content_view, fragment, FRAGMENT_TAG_IM_NOTICE)
                    .commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        IMNoticeFragment fragment = findIMLikeFragment();
        // Only a true result stops the default back handling; a missing fragment or a false result
        // falls through to super.
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Nullable
    private IMNoticeFragment findIMLikeFragment() {
        FragmentManager fm = getSupportFragmentManager();
        return (IMNoticeFragment) fm.findFragmentByTag(FRAGMENT_TAG_IM_NOTICE);
    }
}
