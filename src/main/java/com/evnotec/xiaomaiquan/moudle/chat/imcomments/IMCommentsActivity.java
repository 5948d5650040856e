/*
 * Hosts the inbox comments list and lays a post preview over it when a comment is tapped. onCreate
 * attaches one IMCommentsFragment under a fixed tag, and onBackPressed and
 * replaceShowUgcPreviewFragment look it up by that tag. The preview fragment covers the whole
 * activity content and sits on the back stack under its own tag, so Back removes it before the
 * activity closes.
 */
package com.evnotec.xiaomaiquan.moudle.chat.imcomments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.idonans.systeminsets.SystemUiHelper;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.BaseActivity;
import com.evnotec.xiaomaiquan.moudle.userugclist.UserUgcListFragment;

import timber.log.Timber;

/**
 * 唤起收件箱 评论的列表
 */
public class IMCommentsActivity extends BaseActivity {

    private static final String FRAGMENT_TAG_IM_COMMENTS = "xmq_fragment_im_comments";
    private static final String FRAGMENT_TAG_UGC_PREVIEW = "fragment_ugc_preview_20190719";

    /**
     * NEW_TASK lets a non-activity context start this screen, and CLEAR_TOP removes activities
     * stacked above an existing instance in the task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, IMCommentsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemUiHelper.from(getWindow()).layoutStatusBar().layoutStable().setLightStatusBar().apply();
        setContentView(R.layout.activity_im_comments);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager has already restored the tagged fragment, so a new
        // one is added only when none is found; this avoids two lists stacked on top of each
        // other.
        IMCommentsFragment fragmentIMComments = (IMCommentsFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_IM_COMMENTS);
        if (fragmentIMComments == null) {
            fragmentIMComments = new IMCommentsFragment();
            // commitNow attaches the fragment synchronously, so findIMCommentsFragment can find it
            // as soon as onCreate returns.
            fragmentManager.beginTransaction().add(R.id.custom_content_view, fragmentIMComments, FRAGMENT_TAG_IM_COMMENTS).commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        IMCommentsFragment IMCommentsFragment = findIMCommentsFragment();
        if (IMCommentsFragment != null) {
            // The fragment can consume Back first; its current onBackPressed always returns false,
            // so control always reaches the default handling.
            if (IMCommentsFragment.onBackPressed()) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Nullable
    private IMCommentsFragment findIMCommentsFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return (IMCommentsFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_IM_COMMENTS);
    }

    public void replaceShowUgcPreviewFragment(long ugcId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Committing a transaction after state is saved would throw, so the request is dropped and
        // logged.
        if (fragmentManager.isStateSaved()) {
            Timber.e("fragment already saved");
            return;
        }

        IMCommentsFragment IMCommentsFragment = findIMCommentsFragment();
        if (IMCommentsFragment == null) {
            Timber.e("content fragment not found");
            return;
        }

        // Ids of zero or below, such as a message with no post id, open nothing.
        if (ugcId <= 0) {
            Timber.e("invalid ugcId");
            return;
        }

        Fragment fragmentUgcPreview = fragmentManager.findFragmentByTag(FRAGMENT_TAG_UGC_PREVIEW);
        // Popping inclusively removes the old preview together with its back-stack entry, so only
        // one preview exists and one Back press closes it.
        if (fragmentUgcPreview != null) {
            // 移除之前的 Fragment 实例, 重新加载内容
            fragmentManager.popBackStackImmediate(FRAGMENT_TAG_UGC_PREVIEW, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The preview goes into android.R.id.content rather than the list's container, so it
        // covers the whole screen.
        fragmentTransaction.add(android.R.id.content, UserUgcListFragment.newInstanceOfTargetUgc(ugcId), FRAGMENT_TAG_UGC_PREVIEW);
        fragmentTransaction.addToBackStack(FRAGMENT_TAG_UGC_PREVIEW);
        fragmentTransaction.commit();
    }
}
