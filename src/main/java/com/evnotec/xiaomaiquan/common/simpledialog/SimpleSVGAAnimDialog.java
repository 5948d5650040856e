/*
 * Plays an SVGA animation once in a dialog over the activity's content view, and the dialog hides
 * itself when the animation finishes. Each show sets a new SVGADrawable built from the entity,
 * starts it, and then calls onShow. The hide listener forwards to onHide, so subclasses can react
 * to both through these empty hooks. The two-argument constructor makes the dialog cancelable.
 */
package com.evnotec.xiaomaiquan.common.simpledialog;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.backstack.dialog.ViewDialog;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.evnotec.xiaomaiquan.R;

import timber.log.Timber;

public class SimpleSVGAAnimDialog {
    private final ViewDialog mViewDialog;

    @BindView(R.id.svga_image)
    SVGAImageView mSVGAImageView;

    public SimpleSVGAAnimDialog(@NonNull Activity activity, @NonNull SVGAVideoEntity svgaVideoEntity) {
        this(activity, svgaVideoEntity, true);
    }

    public SimpleSVGAAnimDialog(@NonNull Activity activity, @NonNull SVGAVideoEntity svgaVideoEntity, boolean cancelable) {
        mViewDialog = new ViewDialog.Builder(activity)
                .setParentView((ViewGroup) activity.findViewById(android.R.id.content))
                .setContentView(R.layout.common_svga_anim_dialog)
                .setOnShowListener(() -> {
                    if (mSVGAImageView != null) {
                        // A fresh drawable on every show, so showing again restarts the animation
                        // from the entity.
                        mSVGAImageView.setImageDrawable(new SVGADrawable(svgaVideoEntity));
                        mSVGAImageView.startAnimation();
                    }
                    onShow();
                })
                .setOnHideListener(this::onHide)
                .setCancelable(cancelable)
                .create();
        ButterKnife.bind(this, mViewDialog.getContentView());
        // Set after bind, because mSVGAImageView is null until then.
        mSVGAImageView.setCallback(new SVGACallback() {
            @Override
            public void onStep(int i, double v) {

            }

            @Override
            public void onRepeat() {
                Timber.v("onRepeat");
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                // With one loop set below, this runs once per show and closes the dialog.
                hide();
            }
        });
        mSVGAImageView.setLoops(1);
    }

    public void show() {
        mViewDialog.show();
    }

    public void hide() {
        mViewDialog.hide(false);
    }

    protected void onShow() {

    }

    /**
     * fromUser is the flag passed by the ViewDialog hide listener.
     */
    protected void onHide(boolean fromUser) {

    }
}
