/*
 * Entry point of the publish flow, opened and closed without transition animations. start()
 * launches it with an entry code; on its first creation it forwards to PublishImageChoiceActivity
 * for REGIST_CODE, or to PublishMainActivity for any other code. Once it has been paused, the next
 * resume finishes it, so coming back to it ends the flow. finishPublish sends it FINISH_FLAG with
 * CLEAR_TOP, clearing the screens above it and closing it at once. mFirstResume is kept in the
 * saved instance state, so a recreated instance does not forward a second time.
 */
package com.evnotec.xiaomaiquan.moudle.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evnotec.xiaomaiquan.base.BaseActivity;

public class PublishEntryAcyivity extends BaseActivity {

    public static void start(Context context, int entryCode) {
        Intent intent = new Intent(context, PublishEntryAcyivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ENTRYCODE, entryCode);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public static final String ENTRYCODE = "entryCode";
    public static final int REGIST_CODE = 1;
    public static final int COMMON_CODE = 2;

    public static final String FINISH_FLAG = "FINISH_FLAG";

    public static void finishPublish(Context context) {
        Intent intent = new Intent(context, PublishEntryAcyivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(FINISH_FLAG, 1);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public static final String EXTRA_FIRST_RESUME = "extra_first_resume";
    private boolean mFirstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // 判断现在是否是第一次显示
            mFirstResume = savedInstanceState.getBoolean(EXTRA_FIRST_RESUME, true);
        }


        // Checked before mFirstResume, so a finish request closes the screen even on its first
        // creation.
        int finish_flag = getIntent().getIntExtra(FINISH_FLAG, -1);
        if (finish_flag != -1) {
            finish();
            return;
        }

        if (!mFirstResume) {
            return;
        }

        int code = getIntent().getIntExtra(ENTRYCODE, 0);
        if (code == REGIST_CODE) {
            PublishImageChoiceActivity.start(getContext());
        } else {
            PublishMainActivity.start(getContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mFirstResume) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Cleared here, so the resume that follows the forwarded screen closing finishes this one.
        mFirstResume = false;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_FIRST_RESUME, mFirstResume);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
