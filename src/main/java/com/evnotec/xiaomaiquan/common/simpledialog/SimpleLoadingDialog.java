/*
 * Shows a loading dialog on a ViewDialog with a Lottie animation and a caption. The animation
 * plays when the dialog shows and is cancelled when it hides, so it never runs while hidden.
 * Dimming is off unless the four-argument constructor asks for it. The dialog starts cancelable,
 * and setCancelable can change that.
 */
package com.evnotec.xiaomaiquan.common.simpledialog;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.idonans.backstack.dialog.ViewDialog;
import com.evnotec.xiaomaiquan.R;

public class SimpleLoadingDialog {
    private ViewDialog mViewDialog;

    @BindView(R.id.lottie)
    LottieAnimationView mLottie;

    @BindView(R.id.text)
    TextView mText;

    public SimpleLoadingDialog(Activity activity, ViewGroup parentView, CharSequence text) {
        this(activity, parentView, text, false);
    }

    public SimpleLoadingDialog(Activity activity, ViewGroup parentView, CharSequence text, boolean dimBackground) {
        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_simple_loading_dialog)
                .setParentView(parentView)
                .setOnHideListener(fromUser -> {
                    // mLottie is assigned only by the bind call after create, so both listeners
                    // guard against a null field.
                    if (mLottie != null) {
                        mLottie.cancelAnimation();
                    }
                })
                .setOnShowListener(() -> {
                    if (mLottie != null) {
                        mLottie.playAnimation();
                    }
                })
                .dimBackground(dimBackground)
                .setCancelable(true)
                .create();
        ButterKnife.bind(this, mViewDialog.getContentView());
        // Must follow bind, since mText is null before it.
        mText.setText(text);
    }

    public SimpleLoadingDialog setCancelable(boolean cancelable) {
        mViewDialog.setCancelable(cancelable);
        return this;
    }

    /**
     * May be called while showing to change the caption in place.
     */
    public SimpleLoadingDialog setText(CharSequence text) {
        mText.setText(text);
        return this;
    }

    public void show() {
        mViewDialog.show();
    }

    public void hide() {
        mViewDialog.hide(false);
    }

}
