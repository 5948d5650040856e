/*
 * Builds a like/dislike control from an inflated layout. A GeneralGestureDetector is attached to
 * each touch target, and each press and release plays an AnimatorSet that changes a LikeCircleView
 * background, a scaled container and an icon. The four animator sets are built once in setListener
 * and reused by every gesture, so their listeners and running state carry over between touches.
 * Short-click and long-click flags are shared by the detector callbacks and the deferred release
 * listeners: they are set during a gesture and cleared when the release animation is started.
 * Callers hear about gestures through the single OnLikeOrDislikeClickListener, which may be null.
 */
package com.evnotec.xiaomaiquan.moudle.meet.view.likebutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.moudle.meet.EaseCubicInterpolator;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.widget.ugc.GeneralGestureDetector;

/**
 * this view can be create like or dislike button
 */
public class LikeButtonView extends FrameLayout {

    /**
     * The circles behind the icons take the animated circleViewColor, and the icons take the
     * animated alpha.
     */
    private LikeCircleView likeViewBackGround;
    private ImageView redHeartImage;
    private LikeCircleView disikeViewBackGround;
    private ImageView dislikeImage;
    //set like click down animation and attribute
    private AnimatorSet likeClickDown;
    //set like click up animation and attribute
    private AnimatorSet likeClickUp;
    //set dislike click down animation and attribute
    private AnimatorSet dislikeClickDown;
    //set dislike click up animation and attribute
    private AnimatorSet dislikeClickUp;

    /**
     * These values are read only when the animator sets are built in setListener, so changing them
     * later does not affect the sets already built; the dislike press set is timed with
     * upAnimationDuration.
     */
    private long downAnimationDuration = 280;
    private long upAnimationDuration = 280;
    private OnLikeOrDislikeClickListener onLikeOrDislikeClickListener;

    //is like button is short click
    private boolean isLikeShortClick = false;
    //is like button is long click
    private boolean isLikeLongClick = false;
    //is dislike button is short click
    private boolean isDisLikeShortClick = false;
    //is dislike button is long click
    private boolean isDisLikeLongClick = false;
    /**
     * These are the touch targets the gesture detectors listen on; the animation views below are
     * the ones that get scaled.
     */
    private View likeBt;
    private View dislikeBt;

    private View mLikeAnimationBt;
    private View mDislikeAnimationBt;

    public LikeButtonView(@NonNull Context context) {
        super(context);
        initView();
    }

    public LikeButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LikeButtonView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The child views are looked up before setListener runs because the animator factories capture
     * these references as ObjectAnimator targets; calling setListener first would build animators
     * with null targets.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_like_button_view, this);
        likeViewBackGround = findViewById(R.id.like_view_background);
        redHeartImage = findViewById(R.id.red_heart_image);
        disikeViewBackGround = findViewById(R.id.dislike_view_background);
        dislikeImage = findViewById(R.id.dislike_image);
        likeBt = findViewById(R.id.like_bt);
        dislikeBt = findViewById(R.id.dislike_bt);
        mDislikeAnimationBt = findViewById(R.id.dislike_animation_bt);
        mLikeAnimationBt = findViewById(R.id.like_animation_bt);
        setListener();
    }

    private void setListener() {

        // Both like sets are created once here and reused for every gesture on the like button.
        likeClickDown = likeClickDown();
        likeClickUp = likeClickUp();
        new GeneralGestureDetector(likeBt, new GeneralGestureDetector.OnGestureListener() {
            @Override
            public boolean onGestureStart(GeneralGestureDetector detector) {
                // When AntiShakeUtils rejects the press, false is returned and no press animation
                // starts.
                if(AntiShakeUtils.isInvalidClick(likeBt)){
                    return false;
                }
                // Cancelling a running release first keeps the two sets from driving the same
                // scale, color and alpha at once; the press set then starts from its fixed values
                // (scale 1.0, white, alpha 1).
                likeClickUp.cancel();
                likeClickDown.start();
                return true;
            }

            @Override
            public void onGestureClick(GeneralGestureDetector detector) {
                // A short click notifies onLikeClick right away, while the release animation waits
                // for onGestureEnd.
                isLikeShortClick = true;
                if (onLikeOrDislikeClickListener != null) {
                    onLikeOrDislikeClickListener.onLikeClick();
                }
            }

            @Override
            public void onGestureLongClick(GeneralGestureDetector detector) {
                // The flag set after this lets onGestureEnd send the matching onLikeLongClickUp.
                if (onLikeOrDislikeClickListener != null) {
                    onLikeOrDislikeClickListener.onLikeLongClickStart();
                }
                isLikeLongClick = true;
            }

            @Override
            public void onGestureEnd(GeneralGestureDetector detector) {
                if (isLikeLongClick && onLikeOrDislikeClickListener != null) {
                    onLikeOrDislikeClickListener.onLikeLongClickUp();
                }
                // If a short click ends before the 280 ms press finishes, the release is queued
                // until the press ends, so the heart is not restored mid-shrink. For example, an
                // end arriving 100 ms after the start leaves about 180 ms of press before the
                // release begins.
                if (isLikeShortClick && likeClickDown.isRunning()) {
                    likeClickDown.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The listener is removed on first use because likeClickDown is
                            // reused; left attached, it would fire again at the end of every later
                            // press.
                            animation.removeListener(this);
                            // The flag is read again because it may have changed while the press ran. It
                            // acts only while a short click is pending and clears both flags for
                            // the next gesture.
                            if (isLikeShortClick) {
                                likeClickUp.start();
                                isLikeShortClick = false;
                                isLikeLongClick = false;
                            }
                        }
                    });
                } else {
                    // This branch is reached when no short click is pending or the press has
                    // already finished, and it clears both flags for the next gesture.
                    likeClickUp.start();
                    isLikeShortClick = false;
                    isLikeLongClick = false;
                }
            }
        }).start();


        // The dislike sets are also built once. Unlike the like side, this detector has no
        // anti-shake check, and its start does not cancel a running release.
        dislikeClickDown = dislikeClickDown();
        dislikeClickUp = dislikeClickUp();
        new GeneralGestureDetector(dislikeBt, new GeneralGestureDetector.OnGestureListener() {
            @Override
            public boolean onGestureStart(GeneralGestureDetector detector) {
                dislikeClickDown.start();
                return true;
            }

            @Override
            public void onGestureClick(GeneralGestureDetector detector) {
                isDisLikeShortClick = true;
            }

            @Override
            public void onGestureLongClick(GeneralGestureDetector detector) {
                isDisLikeLongClick = true;
            }

            @Override
            public void onGestureEnd(GeneralGestureDetector detector) {
                // onDislikeClick fires at the end of every dislike gesture, whether it was a short
                // click, a long press or neither, before the release is scheduled.
                if (onLikeOrDislikeClickListener != null) {
                    onLikeOrDislikeClickListener.onDislikeClick();
                }
                if (isDisLikeShortClick && dislikeClickDown.isRunning()) {
                    dislikeClickDown.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The listener is removed for the same reuse reason as on the like
                            // side; here both flags are cleared even if the short-click flag was
                            // reset meanwhile.
                            animation.removeListener(this);
                            if (isDisLikeShortClick) {
                                dislikeClickUp.start();
                            }
                            isDisLikeShortClick = false;
                            isDisLikeLongClick = false;
                        }
                    });
                } else {
                    // Stopping the press first means the release set starts from its own fixed
                    // values (scale 0.8, alpha 0) instead of competing with an unfinished press.
                    dislikeClickDown.cancel();
                    dislikeClickUp.start();
                    isDisLikeShortClick = false;
                    isDisLikeLongClick = false;
                }
            }
        }).start();
    }

    /**
     * Returns the view the like gesture detector is bound to, not the scaled animation view.
     */
    public View getLikeBt() {
        return likeBt;
    }

    /**
     * This replaces any previous listener; passing null silences all four callbacks because every
     * call site checks for null.
     */
    public void setOnLikeOrDislikeClickListener(OnLikeOrDislikeClickListener onLikeOrDislikeClickListener) {
        this.onLikeOrDislikeClickListener = onLikeOrDislikeClickListener;
    }

    /**
     * The like press animation runs over downAnimationDuration: the circle goes from white to the
     * accent color, the container shrinks to 80 percent and the heart fades out, all played
     * together on the same easing curve.
     */
    private AnimatorSet likeClickDown() {
        int circleViewStartColor = Color.parseColor("#ffffff");
        int circleViewEndColor = Color.parseColor("#F74165");
        // The property name resolves by reflection to setCircleViewColor in LikeCircleView, so
        // renaming that setter breaks the animation. ArgbEvaluator blends each color channel,
        // where plain int interpolation of packed colors would pass through unrelated hues.
        ObjectAnimator circleViewColor = ObjectAnimator.ofInt(likeViewBackGround, "circleViewColor", circleViewStartColor, circleViewEndColor);
        circleViewColor.setEvaluator(new ArgbEvaluator());
        ObjectAnimator circleViewScaleX = ObjectAnimator.ofFloat(mLikeAnimationBt, "scaleX", 1.0f, 0.8f);
        ObjectAnimator circleViewScaleY = ObjectAnimator.ofFloat(mLikeAnimationBt, "scaleY", 1.0f, 0.8f);
        ObjectAnimator heartImageAlpha = ObjectAnimator.ofFloat(redHeartImage, "alpha", 1.0f, 0);
        AnimatorSet likeOrDislikeClickDown = new AnimatorSet();
        likeOrDislikeClickDown.setDuration(downAnimationDuration);
        likeOrDislikeClickDown.playTogether(circleViewColor, circleViewScaleX, circleViewScaleY, heartImageAlpha);
        likeOrDislikeClickDown.setInterpolator(new EaseCubicInterpolator(0.42f, 0f, 0.58f, 1f));
        return likeOrDislikeClickDown;
    }

    /**
     * The like release reverses the press. Its scale keyframes 0.8, 1.1 and 1 are spaced evenly
     * over the interpolated fraction, so the container overshoots to 110 percent at fraction 0.5
     * before settling at full size.
     */
    private AnimatorSet likeClickUp() {
        int circleViewStartColor = Color.parseColor("#F74165");
        int circleViewEndColor = Color.parseColor("#ffffff");
        ObjectAnimator circleViewColor = ObjectAnimator.ofInt(likeViewBackGround, "circleViewColor", circleViewStartColor, circleViewEndColor);
        circleViewColor.setEvaluator(new ArgbEvaluator());
        ObjectAnimator circleViewScaleX = ObjectAnimator.ofFloat(mLikeAnimationBt, "scaleX", 0.8f, 1.1f, 1f);
        ObjectAnimator circleViewScaleY = ObjectAnimator.ofFloat(mLikeAnimationBt, "scaleY", 0.8f, 1.1f, 1f);
        ObjectAnimator heartImageAlpha = ObjectAnimator.ofFloat(redHeartImage, "alpha", 0f, 1f);
        AnimatorSet likeOrDislikeClickUp = new AnimatorSet();
        likeOrDislikeClickUp.setDuration(upAnimationDuration);
        likeOrDislikeClickUp.playTogether(circleViewColor, circleViewScaleX, circleViewScaleY, heartImageAlpha);
        likeOrDislikeClickUp.setInterpolator(new EaseCubicInterpolator(0.42f, 0f, 0.58f, 1f));
        return likeOrDislikeClickUp;
    }

    /**
     * This has the same shape as the like press but acts on the dislike views, ending on a light
     * grey instead of the accent color.
     */
    private AnimatorSet dislikeClickDown() {
        int circleViewStartColor = Color.parseColor("#ffffff");
        int circleViewEndColor = Color.parseColor("#F2F2F2");
        ObjectAnimator circleViewColor = ObjectAnimator.ofInt(disikeViewBackGround, "circleViewColor", circleViewStartColor, circleViewEndColor);
        circleViewColor.setEvaluator(new ArgbEvaluator());
        ObjectAnimator circleViewScaleX = ObjectAnimator.ofFloat(mDislikeAnimationBt, "scaleX", 1.0f, 0.8f);
        ObjectAnimator circleViewScaleY = ObjectAnimator.ofFloat(mDislikeAnimationBt, "scaleY", 1.0f, 0.8f);
        ObjectAnimator heartImageAlpha = ObjectAnimator.ofFloat(dislikeImage, "alpha", 1.0f, 0);
        AnimatorSet likeOrDislikeClickDown = new AnimatorSet();
        likeOrDislikeClickDown.setDuration(upAnimationDuration);
        likeOrDislikeClickDown.playTogether(circleViewColor, circleViewScaleX, circleViewScaleY, heartImageAlpha);
        likeOrDislikeClickDown.setInterpolator(new EaseCubicInterpolator(0.42f, 0f, 0.58f, 1f));
        return likeOrDislikeClickDown;
    }

    /**
     * The dislike release mirrors likeClickUp, returning the dislike circle from grey to white
     * with the same overshoot.
     */
    private AnimatorSet dislikeClickUp() {
        int circleViewStartColor = Color.parseColor("#F2F2F2");
        int circleViewEndColor = Color.parseColor("#ffffff");
        ObjectAnimator circleViewColor = ObjectAnimator.ofInt(disikeViewBackGround, "circleViewColor", circleViewStartColor, circleViewEndColor);
        circleViewColor.setEvaluator(new ArgbEvaluator());
        ObjectAnimator circleViewScaleX = ObjectAnimator.ofFloat(mDislikeAnimationBt, "scaleX", 0.8f, 1.1f, 1f);
        ObjectAnimator circleViewScaleY = ObjectAnimator.ofFloat(mDislikeAnimationBt, "scaleY", 0.8f, 1.1f, 1f);
        ObjectAnimator heartImageAlpha = ObjectAnimator.ofFloat(dislikeImage, "alpha", 0f, 1f);
        AnimatorSet likeOrDislikeClickUp = new AnimatorSet();
        likeOrDislikeClickUp.setDuration(upAnimationDuration);
        likeOrDislikeClickUp.playTogether(circleViewColor, circleViewScaleX, circleViewScaleY, heartImageAlpha);
        likeOrDislikeClickUp.setInterpolator(new EaseCubicInterpolator(0.42f, 0f, 0.58f, 1f));
        return likeOrDislikeClickUp;
    }

    /**
     * onLikeClick fires on a short like click, onLikeLongClickStart when a like long press is
     * recognised and onLikeLongClickUp when that gesture ends; onDislikeClick fires at the end of
     * any dislike gesture.
     */
    public interface OnLikeOrDislikeClickListener {

        void onLikeClick();

        void onDislikeClick();

        void onLikeLongClickStart();

        void onLikeLongClickUp();

    }
}
