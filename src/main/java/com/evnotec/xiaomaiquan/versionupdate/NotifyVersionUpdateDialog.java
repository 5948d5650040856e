/*
 * Optional version update dialog with two buttons side by side below the shared layout. The ignore
 * button records mVersion through VersionUpdateSetting and closes the dialog. The update button
 * asks VersionUpdateController for permission. When permission is available, the dialog closes and
 * calls downloadAndInstallApk with no progress listener. onRequestPermissionsResult performs the
 * same close and download when an update was waiting on permission.
 */
package com.evnotec.xiaomaiquan.versionupdate;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.widget.roundview.RoundLinearLayout;

public class NotifyVersionUpdateDialog extends BaseVersionUpdateDialog implements View.OnClickListener {
    private RoundLinearLayout mIgnoreBtn;
    private RoundLinearLayout mUpdateNowBtn;

    public NotifyVersionUpdateDialog(@NonNull Context context, String version, String message) {
        super(context, version, message);
    }

    @Override
    protected void initView() {
        super.initView();
        int ignoreBtnWidth = DensityUtils.dp2px(133);
        int ignoreBtnHeight = DensityUtils.dp2px(42);
        mIgnoreBtn = new RoundLinearLayout(getContext());
        // Both buttons are 133dp by 42dp and sit 316dp from the top, each 17dp in from the left or
        // right edge.
        FrameLayout.LayoutParams ignoreBtnFlp = new FrameLayout.LayoutParams(ignoreBtnWidth, ignoreBtnHeight);
        ignoreBtnFlp.topMargin = DensityUtils.dp2px(316);
        ignoreBtnFlp.leftMargin = DensityUtils.dp2px(17);
        ignoreBtnFlp.gravity = Gravity.TOP | Gravity.LEFT;
        mIgnoreBtn.setBackgroundColor(0xFFFFFFFF);
        mIgnoreBtn.setRadius(8);
        // A white fill with a thin translucent black outline sets the ignore button apart from the
        // dark update button.
        mIgnoreBtn.setStrokeColor(0x99000000);
        mIgnoreBtn.setStrokeWidth(2);
        mIgnoreBtn.setOnClickListener(this);
        mContainer.addView(mIgnoreBtn, ignoreBtnFlp);

        TextView ignoreBtnTxv = new TextView(getContext());
        ignoreBtnTxv.setTextSize(15);
        ignoreBtnTxv.setTypeface(Typeface.DEFAULT_BOLD);
        ignoreBtnTxv.setTextColor(0xFF555555);
        ignoreBtnTxv.setText("不再提示");
        ignoreBtnTxv.setGravity(Gravity.CENTER);
        ignoreBtnTxv.setIncludeFontPadding(false);
        LinearLayout.LayoutParams ignoreBtnTxvLlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ignoreBtnTxvLlp.gravity = Gravity.CENTER;
        mIgnoreBtn.addView(ignoreBtnTxv, ignoreBtnTxvLlp);

        mUpdateNowBtn = new RoundLinearLayout(getContext());
        // The update button reuses the ignore button's size but is pinned to the top-right corner.
        FrameLayout.LayoutParams confirmBtnFlp = new FrameLayout.LayoutParams(ignoreBtnWidth, ignoreBtnHeight);
        confirmBtnFlp.topMargin = DensityUtils.dp2px(316);
        confirmBtnFlp.rightMargin = DensityUtils.dp2px(17);
        confirmBtnFlp.gravity = Gravity.TOP | Gravity.RIGHT;
        mUpdateNowBtn.setBackgroundColor(0xFF333333);
        mUpdateNowBtn.setRadius(8);
        mUpdateNowBtn.setOnClickListener(this);
        mContainer.addView(mUpdateNowBtn, confirmBtnFlp);

        TextView confirmBtnTxv = new TextView(getContext());
        confirmBtnTxv.setTextSize(15);
        confirmBtnTxv.setTypeface(Typeface.DEFAULT_BOLD);
        confirmBtnTxv.setTextColor(0xFFFFFFFF);
        confirmBtnTxv.setText("立即更新");
        confirmBtnTxv.setGravity(Gravity.CENTER);
        confirmBtnTxv.setIncludeFontPadding(false);
        // Reuses the ignore label's LayoutParams instance, so a change to that object affects both
        // labels.
        mUpdateNowBtn.addView(confirmBtnTxv, ignoreBtnTxvLlp);
    }

    @Override
    public void onClick(View v) {
        if (v == mIgnoreBtn) {
            // Records mVersion as ignored in VersionUpdateSetting before closing.
            VersionUpdateSetting.getInstance().putIgnoreVersion(mVersion);
            dismiss();
        } else if (v == mUpdateNowBtn) {
            boolean ableToUpdate = VersionUpdateController.getInstance().requestPermissionForUpdating();
            // When permission is not yet available, the dialog stays open and this click does
            // nothing more.
            if (ableToUpdate) {
                dismiss();
                // A null listener means no progress is reported, because the dialog has already
                // been dismissed.
                VersionUpdateController.getInstance().downloadAndInstallApk(null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(boolean granted) {
        // Needs both mWaitPermission and a grant. The flag is cleared either way, so one result is
        // handled at most once.
        if (mWaitPermission && granted) {
            dismiss();
            VersionUpdateController.getInstance().downloadAndInstallApk(null);
        }
        mWaitPermission = false;
    }
}
