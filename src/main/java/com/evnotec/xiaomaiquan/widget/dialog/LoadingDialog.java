/*
 * Modal loading dialog with an optional title. Its Lottie animation plays only while the dialog is
 * showing: show() starts it after the window appears, and both dismiss() and a dismiss listener
 * pause it.
 */
package com.evnotec.xiaomaiquan.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.evnotec.xiaomaiquan.R;

public class LoadingDialog extends KqDialog {


    private LottieAnimationView mLottieAnimationView;
    private TextView titleText;

    public LoadingDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setContentView(R.layout.dialog_loading_view_layout);
        mLottieAnimationView = findViewById(R.id.mLottieAnimationView);
        titleText = findViewById(R.id.title_text);
        // Any OnDismissListener set later replaces this one; the dismiss() override still pauses
        // the animation.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mLottieAnimationView != null) {
                    mLottieAnimationView.pauseAnimation();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        if (mLottieAnimationView != null) {
            mLottieAnimationView.playAnimation();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(mLottieAnimationView != null) {
            mLottieAnimationView.pauseAnimation();
        }
    }

    // The back key does not close this dialog
    @Override
    public void onBackPressed() {
    }

    public void setTitleText(String title) {
        // Throws NullPointerException if the layout lacks the title_text view.
        titleText.setText(title);
    }
}
