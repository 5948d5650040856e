/*
 * Single-chat screen that hosts one SingleChatFragment, added under a tag only when none is
 * restored. start passes the target user id as an extra and brings this activity to the top of its
 * task. Back presses go to the fragment first, and the activity handles them only if the fragment
 * does not consume them.
 */
package com.evnotec.xiaomaiquan.moudle.chat.single;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.idonans.systeminsets.SystemUiHelper;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.BaseActivity;

public class SingleChatActivity extends BaseActivity {

    private static final String FRAGMENT_TAG_SINGLE_CHAT = "xmq_fragment_single_chat";

    public static void start(Context context, long targetUserId) {
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtra("user_id_20190619", targetUserId);
        // NEW_TASK allows start to be called from a non-Activity context, and CLEAR_TOP finishes
        // any activities above an existing instance in the task.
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

        setContentView(R.layout.activity_single_chat);

        FragmentManager fragmentManager = getSupportFragmentManager();

        SingleChatFragment fragment = findSingleChatFragment();
        if (fragment == null) {
            fragment = new SingleChatFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.custom_content_view, fragment, FRAGMENT_TAG_SINGLE_CHAT)
                    .commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        SingleChatFragment fragment = findSingleChatFragment();
        if (fragment != null) {
            // A true return means the fragment handled back itself, so the activity must not
            // finish.
            if (fragment.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Nullable
    private SingleChatFragment findSingleChatFragment() {
        return (SingleChatFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SINGLE_CHAT);
    }

}
