/*
 * Hosts the liked-messages list fragment in a full-window activity and lets that fragment stack a
 * single-item preview over the whole window. onCreate installs the list fragment under a fixed tag
 * once and reuses the restored one after recreation. Back presses are offered to that fragment
 * before default handling. replaceShowUgcPreviewFragment, reached from the fragment's item clicks,
 * pops any earlier preview before adding a new one, so at most one preview is on the back stack.
 */
package com.evnotec.xiaomaiquan.moudle.chat.imlike;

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

public class IMLikeActivity extends BaseActivity {

    private static final String FRAGMENT_TAG_IM_LIKE = "xmq_fragment_im_like";

    public static void start(Context context) {
        Intent intent = new Intent(context, IMLikeActivity.class);
        // NEW_TASK lets this be started from a non-activity context; CLEAR_TOP brings a running
        // instance forward by finishing the activities above it.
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

        setContentView(R.layout.activity_im_like);

        FragmentManager fragmentManager = getSupportFragmentManager();
        IMLikeFragment contentFragment = (IMLikeFragment) fragmentManager
                .findFragmentByTag(FRAGMENT_TAG_IM_LIKE);
        // After recreation the manager restores the fragment under its tag, so a new one is added
        // only when none exists; commitNow attaches it before onCreate returns.
        if (contentFragment == null) {
            contentFragment = new IMLikeFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.custom_content_view, contentFragment, FRAGMENT_TAG_IM_LIKE)
                    .commitNow();
        }

    }

    @Override
    public void onBackPressed() {
        IMLikeFragment contentFragment = findIMLikeFragment();
        if (contentFragment != null && contentFragment.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Nullable
    private IMLikeFragment findIMLikeFragment() {
        return (IMLikeFragment) getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_IM_LIKE);
    }

    private static final String FRAGMENT_TAG_UGC_PREVIEW = "fragment_ugc_preview_20190718";

    public void replaceShowUgcPreviewFragment(long ugcId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A commit after state is saved would throw, so the request is dropped.
        if (fragmentManager.isStateSaved()) {
            Timber.e("fragment already saved");
            return;
        }

        // 确保 content fragment 已经存在（如果已经销毁了这个 fragment, 就不要再重新创建 fragment 了）
        Fragment contentFragment = findIMLikeFragment();
        if (contentFragment == null) {
            Timber.e("content fragment not found");
            return;
        }

        if (ugcId <= 0) {
            Timber.e("invalid ugcId");
            return;
        }
        Fragment fragmentUgcPreview = fragmentManager.findFragmentByTag(FRAGMENT_TAG_UGC_PREVIEW);
        if (fragmentUgcPreview != null) {
            // Popping inclusively removes the earlier preview's transaction, so the new preview
            // replaces it instead of stacking on it.
            fragmentManager.popBackStackImmediate(FRAGMENT_TAG_UGC_PREVIEW, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        UserUgcListFragment fragment = UserUgcListFragment.newInstanceOfTargetUgc(ugcId);
        // android.R.id.content covers the whole window, above the list container; the back-stack
        // entry lets back remove the preview.
        fragmentTransaction.add(android.R.id.content, fragment, FRAGMENT_TAG_UGC_PREVIEW);
        fragmentTransaction.addToBackStack(FRAGMENT_TAG_UGC_PREVIEW);
        fragmentTransaction.commit();
    }

}
