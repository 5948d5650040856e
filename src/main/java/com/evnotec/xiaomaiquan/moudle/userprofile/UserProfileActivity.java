/*
 * Hosts the profile page fragment and lays its content out under the status bar. start passes the
 * target user id as an extra, which the fragment reads. replaceShowUgcListPreviewFragment collects
 * the user id, the loaded posts and the page number from that fragment and checks each of them. It
 * then finds where the chosen post sits in the list and stacks a post-list preview fragment over
 * the content. Before adding the new preview it removes any earlier one.
 */
package com.evnotec.xiaomaiquan.moudle.userprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.idonans.systeminsets.SystemUiHelper;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.common.uniontype.app.refreshpage.RefreshPageActivity;
import com.evnotec.xiaomaiquan.moudle.userugclist.UserUgcListFragment;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * 个人主页
 */
public class UserProfileActivity extends RefreshPageActivity<UserProfileFragment> {

    /**
     * One tag both finds an existing preview and names its back-stack entry, so the pop and the
     * add refer to the same record.
     */
    private static final String FRAGMENT_TAG_UGC_LIST_PREVIEW = "fragment_ugc_list_preview_20190712";

    public static void start(Context context, long targetUserId) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        // This key must match the one UserProfileFragment reads in onCreate, or the fragment sees
        // user id 0.
        intent.putExtra("user_id_20190619", targetUserId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUiHelper.from(getWindow())
                .layoutStatusBar()
                .layoutStable()
                .setLightStatusBar(false)
                .apply();
    }

    @Override
    protected UserProfileFragment newRefreshPageFragmentInstance() {
        return new UserProfileFragment();
    }

    public void replaceShowUgcListPreviewFragment(int showUgcInfoAtPosition, UgcInfo ugcInfo) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A transaction committed after the state is saved would throw IllegalStateException, so
        // the call is dropped instead.
        if (fragmentManager.isStateSaved()) {
            Timber.e("fragment already saved");
            return;
        }

        UserProfileFragment userProfileFragment = findRefreshPageFragment();
        if (userProfileFragment == null) {
            Timber.e("content fragment not found");
            return;
        }

        long targetUserId = userProfileFragment.getTargetUserId();
        ArrayList<UgcInfo> tmpUgcInfos = userProfileFragment.getTmpUgcInfos();
        int pageNo = userProfileFragment.getPageNo();

        if (ugcInfo == null) {
            Timber.e("invalid ugcInfo");
            return;
        }
        if (targetUserId <= 0) {
            Timber.e("invalid targetUserId");
            return;
        }
        if (tmpUgcInfos == null) {
            Timber.e("invalid ugcInfos");
            return;
        }

        // A shallow copy: later changes to the presenter's list do not reach the preview, but the
        // UgcInfo objects are shared.
        ArrayList<UgcInfo> ugcInfos = new ArrayList<>(tmpUgcInfos);

        if (pageNo <= 0) {
            Timber.e("invalid pageNo");
            return;
        }
        if (userProfileFragment.getUserInfo() == null) {
            Timber.e("invalid userInfo");
            return;
        }

        // Stays -1 when the post is not found, and -1 is still passed on to the preview.
        int startPosition = -1;
        int ugcInfosSize = ugcInfos.size();
        if (ugcInfosSize > 0) {
            // 从指定位置开始向前查找目标 ugcInfo
            int tolerance = 10;
            for (int i = 0; i < tolerance; i++) {
                int testPosition = showUgcInfoAtPosition - i;
                if (testPosition >= 0 && testPosition < ugcInfosSize) {
                    if (ugcInfos.get(testPosition) == ugcInfo) {
                        startPosition = testPosition;
                        break;
                    }
                }
            }
        }
        // Not finding the post only logs; the preview still opens.
        if (startPosition < 0) {
            Timber.e("target ugc info with start position:%s not found", showUgcInfoAtPosition);
        }

        UserUgcListFragment oldFragment = (UserUgcListFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_UGC_LIST_PREVIEW);
        if (oldFragment != null) {
            // The inclusive pop removes the old preview and anything above it, so at most one
            // preview is on the stack.
            fragmentManager.popBackStackImmediate(FRAGMENT_TAG_UGC_LIST_PREVIEW, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The preview is added over android.R.id.content rather than replacing anything, so the
        // profile stays underneath and back pops the preview.
        fragmentTransaction.add(android.R.id.content, UserUgcListFragment.newInstance(targetUserId, ugcInfos, pageNo, startPosition), FRAGMENT_TAG_UGC_LIST_PREVIEW);
        fragmentTransaction.addToBackStack(FRAGMENT_TAG_UGC_LIST_PREVIEW);
        fragmentTransaction.commit();
    }
}
