/*
 * Shows a usage dialog over MainActivity's main_content, anchored to the like_bt view, when
 * NavManager reports that it is needed. showIfNeed posts the check to the UI thread, and
 * showIfNeedInternal posts itself again while MainActivity is not resumed and cannot show the
 * dialog, or while the anchor is not yet laid out. The static sForceSkip flag stops all further
 * attempts in the process once the dialog has been shown or a required view is missing.
 */
package com.evnotec.xiaomaiquan.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.thread.Threads;
import com.evnotec.xiaomaiquan.MainActivity;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.TopActivity;
import com.evnotec.xiaomaiquan.manager.NavManager;
import com.evnotec.xiaomaiquan.widget.MeetUsageView;

import timber.log.Timber;

public class MeetUsageDialog {

    /**
     * Static, so it lasts for the whole process and is shared across activity instances; nothing
     * here ever resets it.
     */
    private static boolean sForceSkip = false;

    private final ViewDialog mViewDialog;

    private MeetUsageView mMeetUsageView;

    /**
     * The dialog can't be cancelled and doesn't dim the background, and its inner view is
     * positioned against snapToView before show is called.
     */
    public MeetUsageDialog(Activity activity, ViewGroup parentView, View snapToView) {
        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_meet_usage_dialog)
                .setParentView(parentView)
                .dimBackground(false)
                .setCancelable(false)
                .create();
        mMeetUsageView = mViewDialog.findViewById(R.id.meet_usage_view);
        mMeetUsageView.showAt(snapToView, mViewDialog);
    }

    public void show() {
        mViewDialog.show();
    }

    public static void showIfNeed() {
        Threads.postUi(() -> showIfNeedInternal());
    }

    private static void showIfNeedInternal() {
        if (sForceSkip) {
            return;
        }

        Activity topActivity = TopActivity.getInstance().get();
        if (!(topActivity instanceof MainActivity)) {
            return;
        }

        if (!NavManager.getInstance().needShowMeetUsage()) {
            return;
        }

        MainActivity activity = (MainActivity) topActivity;
        if (!activity.canShowVersionUpdateDialog()) {
            // When the activity is resumed but still cannot show the dialog, this attempt ends
            // with no repost until showIfNeed is called again.
            if (!activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                Threads.postUi(() -> showIfNeedInternal());
            }
            return;
        }

        ViewGroup parentView = activity.findViewById(R.id.main_content);
        if (parentView == null) {
            sForceSkip = true;
            Timber.e("parent view not found with id R.id.main_content");
            return;
        }

        View anchorView = activity.findViewById(R.id.like_bt);
        if (anchorView == null) {
            sForceSkip = true;
            Timber.e("anchor view not found with id R.id.like_bt");
            return;
        }

        int[] anchorViewPosition = new int[2];
        anchorView.getLocationInWindow(anchorViewPosition);
        // A zero coordinate or a zero size is taken to mean the anchor is not laid out yet, and
        // leads to another post.
        if (anchorViewPosition[0] > 0 && anchorViewPosition[1] > 0
                && anchorView.getWidth() > 0 && anchorView.getHeight() > 0) {
            sForceSkip = true;
            new MeetUsageDialog(activity, parentView, anchorView).show();
            return;
        }

        Timber.w("anchor view may not layout, try later");
        Threads.postUi(() -> showIfNeedInternal());
    }

}
