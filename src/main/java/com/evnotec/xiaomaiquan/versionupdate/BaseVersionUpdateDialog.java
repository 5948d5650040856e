/*
 * Builds the shared, code-only layout for the version update dialogs. It is a translucent
 * full-screen panel with a centered container that holds a rounded white card, a header image, a
 * title, the version label and a scrollable message. Subclasses add their buttons to mContainer by
 * overriding initView and calling super first. The back key is swallowed, so the dialog cannot be
 * closed that way. Subclasses implement onRequestPermissionsResult to resume an update after a
 * permission request, using mWaitPermission as the flag.
 */
package com.evnotec.xiaomaiquan.versionupdate;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.widget.dialog.KqDialog;
import com.evnotec.xiaomaiquan.widget.roundview.RoundLinearLayout;

public abstract class BaseVersionUpdateDialog extends KqDialog {
    protected FrameLayout mContainer;
    protected String mVersion;
    protected String mMessage;
    /**
     * Set when an update click has to wait for permission. The subclasses'
     * onRequestPermissionsResult checks it and then clears it.
     */
    protected boolean mWaitPermission;

    public BaseVersionUpdateDialog(@NonNull Context context, String version, String message) {
        super(context);
        mVersion = version;
        // Version and message must be stored before initView runs, because initView reads both.
        mMessage = message;
        // initView runs inside the base constructor, before subclass field initializers execute. A
        // subclass field given an initializer would overwrite what its initView set, so the
        // subclasses' view fields have none.
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key; every other key keeps the default handling.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void initView() {
        FrameLayout panel = new FrameLayout(getContext());
        ViewGroup.LayoutParams panelLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Black with 0x66 alpha dims the screen behind the card.
        panel.setBackgroundColor(0x66000000);
        panel.setLayoutParams(panelLp);
        setContentView(panel);

        mContainer = new FrameLayout(getContext());
        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLp.gravity = Gravity.CENTER;
        panel.addView(mContainer, containerLp);

        RoundLinearLayout whiteRect = new RoundLinearLayout(getContext());
        int whiteRectWidth = DensityUtils.dp2px(315);
        int whiteRectHeight = DensityUtils.dp2px(380);
        FrameLayout.LayoutParams whiteRectLp = new FrameLayout.LayoutParams(whiteRectWidth, whiteRectHeight);
        // The card starts 13dp down, so the 164dp header image placed at the container's top edge
        // overlaps the card's upper part.
        whiteRectLp.topMargin = DensityUtils.dp2px(13);
        whiteRect.setBackgroundColor(0xFFFFFFFF);
        whiteRect.setRadius(16);
        mContainer.addView(whiteRect, whiteRectLp);

        ImageView headerImgv = new ImageView(getContext());
        headerImgv.setBackgroundResource(R.mipmap.version_update);
        int headerWidth = DensityUtils.dp2px(315);
        int headerHeight = DensityUtils.dp2px(164);
        FrameLayout.LayoutParams headerLp = new FrameLayout.LayoutParams(headerWidth, headerHeight);
        mContainer.addView(headerImgv, headerLp);

        TextView whiteRectTitleTxv = new TextView(getContext());
        whiteRectTitleTxv.setTextSize(18);
        whiteRectTitleTxv.setTypeface(Typeface.DEFAULT_BOLD);
        whiteRectTitleTxv.setTextColor(0xFF000000);
        whiteRectTitleTxv.setText("发现新版本");
        whiteRectTitleTxv.setIncludeFontPadding(false);
        FrameLayout.LayoutParams whiteRectTitleLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Offsets are measured from the container's top. The title sits at 154dp, over the lower
        // edge of the header. The version label is at 179dp. The message box runs from 211dp to
        // 291dp, which leaves room for the subclass buttons at 316dp.
        whiteRectTitleLp.topMargin = DensityUtils.dp2px(154);
        whiteRectTitleLp.leftMargin = DensityUtils.dp2px(24);
        mContainer.addView(whiteRectTitleTxv, whiteRectTitleLp);

        TextView versionTxv = new TextView(getContext());
        versionTxv.setTextSize(12);
        versionTxv.setTextColor(0xFF777777);
        versionTxv.setText("V" + mVersion);
        FrameLayout.LayoutParams versionLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        versionLp.topMargin = DensityUtils.dp2px(179);
        versionLp.leftMargin = DensityUtils.dp2px(24);
        mContainer.addView(versionTxv, versionLp);

        // Fixed at 80dp high, so longer messages scroll, and the scrollbar is set not to fade.
        ScrollView mainBodyScl = new ScrollView(getContext());
        int mainBodyWidth = DensityUtils.dp2px(267);
        int mainBodyHeight = DensityUtils.dp2px(80);
        mainBodyScl.setScrollbarFadingEnabled(false);
        FrameLayout.LayoutParams mainBodyLp = new FrameLayout.LayoutParams(mainBodyWidth, mainBodyHeight);
        mainBodyLp.topMargin = DensityUtils.dp2px(211);
        mainBodyLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mContainer.addView(mainBodyScl, mainBodyLp);

        TextView mainBodyTxv = new TextView(getContext());
        mainBodyTxv.setTextSize(14);
        mainBodyTxv.setTextColor(0xFF333333);
        mainBodyTxv.setText(mMessage);
        FrameLayout.LayoutParams mainBodyTxvLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainBodyScl.addView(mainBodyTxv, mainBodyTxvLp);
    }

    /**
     * Receives the result of a permission request. Each subclass resumes its update here only if
     * it had been waiting for that result.
     */
    public abstract void onRequestPermissionsResult(boolean granted);
}
