/*
 * Version update dialog with one update button and no way to close it; download progress replaces
 * the button. A click asks VersionUpdateController for permission. If permission is available at
 * once, or arrives later through onRequestPermissionsResult, the dialog calls
 * downloadAndInstallApk with itself as the progress listener. It swaps the button for the progress
 * bar unless an APK for this version is already cached. update then widens the bar and shows
 * megabytes read, and on completion restores the button after two seconds.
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

import com.evnotec.xiaomaiquan.net.download.DownloadProgressListener;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.widget.roundview.RoundLinearLayout;

import java.text.DecimalFormat;

public class ForceVersionUpdateDialog extends BaseVersionUpdateDialog implements View.OnClickListener, DownloadProgressListener {
    private RoundLinearLayout mUpdateNowBtn;
    private LinearLayout mProgressContainer;
    private FrameLayout mProgressBar;
    private RoundLinearLayout mProgressContent;
    private TextView mProgressText;
    /**
     * Full width of the progress track in pixels, computed once when the class loads. The fill's
     * width is this value scaled by the fraction downloaded.
     */
    private static final int PROGRESS_BAR_WIDTH = DensityUtils.dp2px(280);


    public ForceVersionUpdateDialog(@NonNull Context context, String version, String message) {
        super(context, version, message);
    }

    @Override
    protected void initView() {
        // The base layout is built first, so mContainer exists before the button and progress
        // views are added to it.
        super.initView();
        int updateNowBtnWidth = DensityUtils.dp2px(133);
        int updateNowBtnHeight = DensityUtils.dp2px(42);
        mUpdateNowBtn = new RoundLinearLayout(getContext());
        FrameLayout.LayoutParams updateNowBtnLp
                = new FrameLayout.LayoutParams(updateNowBtnWidth, updateNowBtnHeight);
        // The button at 316dp and the progress block at 325dp occupy the same area, and only one
        // of them is visible at a time.
        updateNowBtnLp.topMargin = DensityUtils.dp2px(316);
        updateNowBtnLp.gravity = Gravity.CENTER_HORIZONTAL;
        mUpdateNowBtn.setBackgroundColor(0xFF333333);
        mUpdateNowBtn.setRadius(8);
        mContainer.addView(mUpdateNowBtn, updateNowBtnLp);

        TextView updateNowBtnTxv = new TextView(getContext());
        updateNowBtnTxv.setTextSize(15);
        updateNowBtnTxv.setTypeface(Typeface.DEFAULT_BOLD);
        updateNowBtnTxv.setTextColor(0xFFFFFFFF);
        updateNowBtnTxv.setText("立即更新");
        updateNowBtnTxv.setGravity(Gravity.CENTER);
        updateNowBtnTxv.setIncludeFontPadding(false);
        LinearLayout.LayoutParams updateNowBtnTxvLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        updateNowBtnTxvLp.gravity = Gravity.CENTER;
        mUpdateNowBtn.setOnClickListener(this);
        mUpdateNowBtn.addView(updateNowBtnTxv, updateNowBtnTxvLp);

        mProgressContainer = new LinearLayout(getContext());
        mProgressContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams progressContainerLp =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressContainerLp.topMargin = DensityUtils.dp2px(325);
        progressContainerLp.leftMargin = DensityUtils.dp2px(20);
        // Hidden until a download starts. From then on the block and the update button are toggled
        // between VISIBLE and INVISIBLE as a pair.
        mProgressContainer.setVisibility(View.INVISIBLE);
        mContainer.addView(mProgressContainer, progressContainerLp);

        mProgressBar = new FrameLayout(getContext());
        LinearLayout.LayoutParams progressBarLp
                = new LinearLayout.LayoutParams(PROGRESS_BAR_WIDTH, DensityUtils.dp2px(12));
        mProgressContainer.addView(mProgressBar, progressBarLp);

        RoundLinearLayout progressBackground = new RoundLinearLayout(getContext());
        FrameLayout.LayoutParams progressBackgroundLp
                = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        progressBackground.setBackgroundColor(0xFFEAEAEA);
        progressBackground.setRadius(8);
        mProgressBar.addView(progressBackground, progressBackgroundLp);

        mProgressContent = new RoundLinearLayout(getContext());
        FrameLayout.LayoutParams progressContentLp
                = new FrameLayout.LayoutParams(0
                , ViewGroup.LayoutParams.MATCH_PARENT);
        mProgressContent.setBackgroundColor(0xFF333333);
        mProgressContent.setRadius(8);
        mProgressBar.addView(mProgressContent, progressContentLp);

        mProgressText = new TextView(getContext());
        mProgressText.setTextSize(12);
        mProgressText.setTextColor(0xFF999999);
        mProgressText.setIncludeFontPadding(false);
        LinearLayout.LayoutParams progressLayoutLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressLayoutLp.topMargin = DensityUtils.dp2px(6);
        mProgressContainer.addView(mProgressText, progressLayoutLp);
    }

    @Override
    public void onRequestPermissionsResult(boolean granted) {
        // Acts only when a click was deferred for permission and the permission was granted. The
        // flag is reset in every case, so a later result cannot restart the download.
        if (mWaitPermission && granted) {
            boolean apkFileExist = VersionUpdateController.getInstance().getApkFile(mVersion) != null;
            if (!apkFileExist) {
                mProgressContainer.setVisibility(View.VISIBLE);
                mUpdateNowBtn.setVisibility(View.INVISIBLE);
            }
            VersionUpdateController.getInstance().downloadAndInstallApk(this);
        }
        mWaitPermission = false;
    }

    @Override
    public void onClick(View v) {
        if (v == mUpdateNowBtn) {
            // A false result means permission is still pending. The click is remembered in
            // mWaitPermission and resumed by onRequestPermissionsResult.
            boolean ableToUpdate = VersionUpdateController.getInstance().requestPermissionForUpdating();
            if (ableToUpdate) {
                // When an APK for mVersion is already present, the progress views stay hidden and
                // the button stays visible while the controller proceeds.
                boolean apkFileExist = VersionUpdateController.getInstance().getApkFile(mVersion) != null;
                if (!apkFileExist) {
                    mProgressContainer.setVisibility(View.VISIBLE);
                    mUpdateNowBtn.setVisibility(View.INVISIBLE);
                }
                // The dialog passes itself as the listener, so download progress arrives in
                // update. The dialog is not dismissed.
                VersionUpdateController.getInstance().downloadAndInstallApk(this);
            } else {
                mWaitPermission = true;
            }
        }
    }

    @Override
    public void update(final long bytesRead, final long contentLength, final boolean done) {
        if (done) {
            // Reset the progress bar and show the button again after a short delay
            mContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressContainer.setVisibility(View.INVISIBLE);
                    mUpdateNowBtn.setVisibility((View.VISIBLE));
                    mUpdateNowBtn.invalidate();
                    // The fill is reset to zero width, so a later download starts from an empty
                    // bar.
                    FrameLayout.LayoutParams lp =
                            (FrameLayout.LayoutParams) mProgressContent.getLayoutParams();
                    lp.width = 0;
                    mProgressBar.updateViewLayout(mProgressContent, lp);
                }
            }, 2000);
        } else {
            // post queues the change on the view's UI thread, so layout and text are only touched
            // there, whichever thread calls update.
            mContainer.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams lp =
                            (FrameLayout.LayoutParams) mProgressContent.getLayoutParams();
                    // Example: 5,000,000 of 20,000,000 bytes gives a quarter of
                    // PROGRESS_BAR_WIDTH. The label then reads 5.0MB/20.0MB, since one MB here is
                    // 1000 × 1000 bytes.
                    lp.width =
                            (int)((double)bytesRead / (double)contentLength * (double)PROGRESS_BAR_WIDTH);
                    DecimalFormat df = new DecimalFormat("0.0");
                    String bytesReadFormat = df.format((double)bytesRead / 1000d / 1000d);
                    String bytesTotalFormat = df.format((double)contentLength / 1000d / 1000d);
                    // updateViewLayout applies the new width to the fill view that is already
                    // attached.
                    mProgressBar.updateViewLayout(mProgressContent, lp);
                    mProgressText.setText(
                            String.format("正在下载中... (%sMB/%sMB)", bytesReadFormat, bytesTotalFormat));
                }
            });
        }
    }
}
