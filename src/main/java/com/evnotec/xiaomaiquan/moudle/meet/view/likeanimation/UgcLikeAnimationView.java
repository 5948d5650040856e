/*
 * Plays a like effect over its parent. After start, 28dp hearts fly along randomly bent quadratic
 * curves from a configured point to the centre heart, the centre heart pulses, and a number view
 * counts the likes, until cancle fades everything out and reports the count. initAnimation must
 * come before start, because the flight path begins at its point and its bend uses its height.
 * start and cancle post their work through handlers and share the isRunCancle flag. Two
 * self-re-posting runnables keep the hearts and pulses going, and each one stops once cancle nulls
 * the handler field it reads.
 */
package com.evnotec.xiaomaiquan.moudle.meet.view.likeanimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.moudle.meet.EaseCubicInterpolator;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.VibratorUtil;

import java.util.Random;

/**
 * Ugc 点赞动画
 */
public class UgcLikeAnimationView extends FrameLayout {

    private View rootLayout;
    private ImageView centerHeartImage;
    /**
     * Distance in dp from the midpoint of the start-end segment to the curve's control point;
     * creatEquation converts it to pixels.
     */
    private float bezierHeight;
    private float startX;
    private float startY;
    /**
     * Flight end point, set in start from the centre heart's screen location and read by every
     * heart and by creatEquation.
     */
    private float endX;
    private float endY;
    private float bezierWeight;
    /**
     * The runnables re-post only while their own handler field is non-null, so nulling a field
     * ends that loop.
     */
    private Handler flutterHearthandler;
    private Handler centerHearthandler;
    private int likeCount;
    /**
     * Set by cancle and cleared by start; checked by start's posted work, the delayed count step
     * and the fade-out end listener.
     */
    private boolean isRunCancle;
    private LikeNumAnimationView numAnimationView;
    private OnLikeCountListener onLikeCountListener;

    public UgcLikeAnimationView(@NonNull Context context) {
        super(context);
        initView();
    }

    public UgcLikeAnimationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UgcLikeAnimationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_ugc_like_animation_layout, this);
        rootLayout = findViewById(R.id.root_layout);
        centerHeartImage = findViewById(R.id.centerHeartImage);
        // Hidden until start's posted work shows it; cancle's fade hides it again.
        setVisibility(View.INVISIBLE);
    }


    /**
     * 初始化动画
     *
     * @param startX         动画开始X坐标
     * @param startY         动画开始Y坐标
     * @param bezierHeight   贝塞尔曲线高度，dp
     */
    public void initAnimation(float startX, float startY, float bezierHeight) {
        this.startX = startX;
        this.startY = startY;
        this.bezierHeight = bezierHeight;
    }

    /**
     * 开始动画
     */
    public void start() {
        isRunCancle = false;
        // The work runs later from the handler's queue, so a cancle called in between sets
        // isRunCancle and the work returns without doing anything.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (isRunCancle) {
                    return;
                }
                resetView();
                setVisibility(View.VISIBLE);
                final int position[] = new int[2];
                centerHeartImage.getLocationOnScreen(position);
                // The end point is the centre heart's horizontal middle and bottom, shifted back
                // by half the width and the full height of a 28dp flying heart; e.g. a 120px-wide
                // image at screen x 300 with 14dp = 42px gives x = 300 + 60 - 42 = 318.
                float x = position[0] + centerHeartImage.getWidth() / 2f - DensityUtils.dp2px(14);
                float y = position[1] + centerHeartImage.getHeight() - DensityUtils.dp2px(28);
                KQLog.i("centerHeartImage", "x=" + x + "   ;  y=" + y + "  ;getWidth()=" + centerHeartImage.getWidth() + "  ;getHeight()=" + centerHeartImage.getHeight());
                endX = x;
                endY = y;

                // The first heart flies while the whole view fades in, and both use animators
                // built fresh on each start.
                AnimatorSet heartAnimatorSet = startHeartAnimation();
                AnimatorSet numAnimatorSet = startCenterLayoutAnimation();
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(heartAnimatorSet, numAnimatorSet);
                animatorSet.start();

                flutterHearthandler = new Handler();
                // Spawns another flying heart every 300ms until cancle removes the queued
                // callback and clears this field.
                flutterHearthandler.postDelayed(flutterHearthandlerRunnable, 300);

                centerHearthandler = new Handler();
                // Pulses the centre heart from the 500ms mark, then every 500ms after that (a
                // 300ms pulse plus a 200ms gap).
                centerHearthandler.postDelayed(centerHeartRunnable, 500);

                // At the same 500ms mark the count view appears, starting at 1; this step is
                // skipped if cancle came first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isRunCancle) {
                            return;
                        }
                        likeCount = 1;
                        startNumTranslationAnimation(position);

                    }
                }, 500);
                VibratorUtil.vibrate(30);
            }
        });


    }

    /**
     * Before the count view exists, for example in the first 500ms, the result is 1, which matches
     * the value the count view starts from.
     */
    public int getLikeCount() {
        if (numAnimationView != null) {
            int likeCount = numAnimationView.getLikeCount();
            return likeCount;
        }
        return 1;
    }


    /**
     * Stops new hearts at once. The pulse handler is only nulled, so a queued pulse may run once
     * more, but its end listener then does not re-post. The listener gets the count view's count,
     * or 1 if no count view exists yet, and it is called before the fade starts.
     */
    public void cancle() {
        isRunCancle = true;
        if (flutterHearthandler != null) {
            flutterHearthandler.removeCallbacks(flutterHearthandlerRunnable);
        }
        flutterHearthandler = null;
        centerHearthandler = null;
        if (numAnimationView != null) {
            numAnimationView.cancle();
        }
        if (onLikeCountListener != null && numAnimationView != null) {
            onLikeCountListener.onLikeCount(numAnimationView.getLikeCount());
        }
        if (onLikeCountListener != null && numAnimationView == null) {
            onLikeCountListener.onLikeCount(1);
        }

        // Fades out over 500ms; the view is hidden once the fade ends, unless start ran again.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                AnimatorSet numAnimatorSet = endCenterLayoutAnimation();
                numAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        KQLog.i("centerHeartImage", "x=" + endX + "   ;  y=" + endY + "  ;getWidth()=" + centerHeartImage.getWidth() + "  ;getHeight()=" + centerHeartImage.getHeight());
                        if (isRunCancle) {
                            setVisibility(View.INVISIBLE);
                        }
                    }
                });
                numAnimatorSet.start();
            }
        });


    }


    /**
     * Undoes the 1.4x scale left by an earlier fade-out and drops the previous count view, so a
     * repeated start begins with one fresh count view.
     */
    private void resetView() {
        rootLayout.setScaleX(1);
        rootLayout.setScaleY(1);
        centerHeartImage.setScaleX(1);
        centerHeartImage.setScaleY(1);

        if (numAnimationView != null) {
            removeView(numAnimationView);
            numAnimationView = null;
        }
    }


    /**
     * Each run starts an independent heart, so flights overlap: with a 730ms flight spawned every
     * 300ms, up to three hearts are in the air at once.
     */
    Runnable flutterHearthandlerRunnable = new Runnable() {
        @Override
        public void run() {
            AnimatorSet animatorSet = startHeartAnimation();
            animatorSet.start();
            if (flutterHearthandler != null) {
                flutterHearthandler.postDelayed(flutterHearthandlerRunnable, 300);
            }
        }
    };

    /**
     * Re-posted only when a pulse ends, so pulses never overlap.
     */
    Runnable centerHeartRunnable = new Runnable() {
        @Override
        public void run() {
            AnimatorSet animatorSet = startCenterHeartAnimation();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (centerHearthandler != null) {
                        centerHearthandler.postDelayed(centerHeartRunnable, 200);
                    }
                }
            });
            animatorSet.start();
        }
    };





    /**
     * Fade-in: view alpha goes from 0 to 1 while the inflated root shrinks from 1.4x to normal
     * size over 400ms.
     */
    private AnimatorSet startCenterLayoutAnimation() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rootLayout, "scaleX", 1.4f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rootLayout, "scaleY", 1.4f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha, scaleX, scaleY);
        animatorSet.setInterpolator(new EaseCubicInterpolator(0, 0, 1, 1));
        animatorSet.setDuration(400);
        return animatorSet;
    }

    /**
     * Mirror of the fade-in over 500ms; it leaves the root at 1.4x and the view at alpha 0, which
     * resetView and the next fade-in undo.
     */
    private AnimatorSet endCenterLayoutAnimation() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rootLayout, "scaleX", 1.0f, 1.4f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rootLayout, "scaleY", 1.0f, 1.4f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha, scaleX, scaleY);
        animatorSet.setInterpolator(new EaseCubicInterpolator(0, 0, 1, 1));
        animatorSet.setDuration(500);
        return animatorSet;
    }


    /**
     * 中心区域点赞动画
     */
    public AnimatorSet startCenterHeartAnimation() {
        // Scale goes from 1 to 1.3 and back within 300ms, so the image ends at its normal size.
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(centerHeartImage, "scaleX", 1f, 1.3f, 1f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(centerHeartImage, "scaleY", 1f, 1.3f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setInterpolator(new EaseCubicInterpolator(0, 0, 1, 1));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    /**
     * 通过贝塞尔曲线生成点赞动画
     */
    public AnimatorSet startHeartAnimation() {
        // Each call adds a new 28dp image; index 0 places it before the existing children, so it
        // draws beneath them.
        final ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.mipmap.icon_like_heart_red);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = DensityUtils.dp2px(28);
        layoutParams.height = DensityUtils.dp2px(28);
        addView(imageView, 0, layoutParams);

        Path path = new Path();
        path.moveTo(startX, startY);

        ControllSpot controllSpot = getXY();
        AnimatorSet animatorSet = new AnimatorSet();
        // With no control point, an empty set is returned and the added heart gets no flight
        // animators.
        if (controllSpot == null) return animatorSet;
        path.quadTo(controllSpot.x, controllSpot.y, endX, endY);

        // Drives View.X and View.Y along the curve, so the heart's top-left corner follows the
        // path, while it spins once and peaks at 1.9x scale midway.
        ObjectAnimator xyAnimator = ObjectAnimator.ofFloat(imageView, View.X, View.Y, path);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(imageView, "rotation", 0, 360);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1, 1.9f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1, 1.9f, 1);
        animatorSet.playTogether(xyAnimator, rotation, scaleX, scaleY);

        animatorSet.setInterpolator(new EaseCubicInterpolator(0.23f, 1, 0.32f, 1));
        animatorSet.setDuration(730);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the image at the end stops one view from piling up for every spawned
                // heart.
                removeView(imageView);
            }
        });
        return animatorSet;
    }

    /**
     * The top margin is the centre heart's screen y saved in start, and the view is centred
     * horizontally; like the hearts, it is inserted at index 0.
     */
    private void startNumTranslationAnimation(int[] position) {
        numAnimationView = new LikeNumAnimationView(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = position[1];
        addView(numAnimationView, 0, params);
        numAnimationView.startNumAnimation(likeCount);
    }


    /**
     * 获取贝塞尔曲线的控制点
     */
    private ControllSpot getXY() {
        // nextInt(2) gives 0 or 1 with equal odds, which picks the side of the start-end line that
        // the curve bows toward.
        Random random = new Random();
        int isLeft = random.nextInt(2);
        ControllSpot[] controllSpot = creatEquation();
        if (controllSpot == null) return null;
        if (isLeft == 0) {
            return controllSpot[0];
        } else {
            return controllSpot[1];
        }
    }


    /**
     * 求一元二次方程的二个解
     */
    private float[] getRoot(float a, float b, float c) {
        // Quadratic formula for a·x² + b·x + c = 0; a is never zero here, because creatEquation
        // passes 1 + k². A negative discriminant returns null, and so does a NaN one, since NaN
        // fails the >= test.
        float[] root = new float[2];
        float disc = b * b - 4 * a * c;
        if (disc >= 0) {
            root[0] = (float) ((-b + Math.sqrt(disc)) / (2 * a));
            root[1] = (float) (-b - Math.sqrt(disc)) / (2 * a);
        } else {
            return null;
        }
        return root;
    }

    /**
     * 生成控制点的值
     */
    private ControllSpot[] creatEquation() {
        /* y = kx + b spot1(x1, y1) spot2(x2, y2)*/
        float x1 = startX;
        float y1 = startY;
        float x2 = endX;
        float y2 = endY;
        // k is the slope perpendicular to the start-end segment, and b puts the line y = kx + b
        // through the segment midpoint; equal y values divide by zero, which makes k non-finite.
        float k = (-1 * (x1 - x2) / (y1 - y2));
        float centerX = 0.5f * (x2 + x1);
        float centerY = 0.5f * (y2 + y1);
        float b = centerY - k * centerX;
        // Circle of this radius around the midpoint; its two crossings with the perpendicular line
        // are the candidate control points.
        float radius = DensityUtils.dp2px(bezierHeight);
        //一元二次方程 Ax*x+2bx+c的A值
        float A = 1 + k * k;
        //一元二次方程 Ax*x+2bx+c的b值
        float b2 = 2 * ((b - centerY) * k - centerX);
        //一元二次方程 Ax*x+2bx+c的c值
        float c = centerX * centerX + (b - centerY) * (b - centerY) - radius * radius;
        //一元二次方程 Ax*x+2bx+c的解
        float[] roots = getRoot(A, b2, c);
        // Substituting shows that the discriminant equals 4·A·radius², so for a finite k it is
        // never negative.
        if (roots == null) return null;
        // The roots are centerX ± radius/√(1+k²); e.g. start (100,800), end (300,400) and a 100px
        // radius give k = 0.5 and b = 500, so the points are (289.4, 644.7) and (110.6, 555.3),
        // each 100px from (200,600) on opposite sides.
        float x = roots[0];
        float x3 = x;
        float y = k * x + b;
        float y3 = y;
        x = roots[1];
        float x4 = x;
        y = k * x + b;
        float y4 = y;
        ControllSpot spot3 = new ControllSpot();
        spot3.x = x3;
        spot3.y = y3;
        ControllSpot spot4 = new ControllSpot();
        spot4.x = x4;
        spot4.y = y4;
        return new ControllSpot[]{spot3, spot4};
    }


    /**
     * Holds a control point in the same coordinates as the start and end points.
     */
    class ControllSpot {
        public float x;
        public float y;
    }



    /**
     * The listener is called only from cancle, with the final count.
     */
    public void setOnLikeCountListener(OnLikeCountListener onLikeCountListener) {
        this.onLikeCountListener = onLikeCountListener;
    }

    public interface OnLikeCountListener {

        void onLikeCount(int likeCount);

    }

}
