/*
 * Shows a like counter made of digit images that pops into view and then keeps counting up by one
 * in a loop. startNumAnimation shows the starting number, animates the whole view upward, larger
 * and visible, and when that finishes it posts numChangeRunnable. Each changeAnimation step adds
 * one to likeCount, fades the old number row out and a new one in, removes the old row, and posts
 * itself again. The loop runs until cancle clears numChnageHandler, which every step checks, and
 * getLikeCount then gives the last count reached. Each step also vibrates briefly.
 */
package com.evnotec.xiaomaiquan.moudle.meet.view.likeanimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.utils.VibratorUtil;

public class LikeNumAnimationView extends FrameLayout {

    /**
     * Container inflated from the layout; every number row is added here.
     */
    private FrameLayout numRoot;
    /**
     * Number row that is currently visible; the end of each step replaces it.
     */
    private LinearLayout oldView;
    /**
     * Drawable ids indexed by digit, so nums[7] is the image for 7.
     */
    private int[] nums = new int[10];
    private int likeCount = 1;
    /**
     * Non-null while the counting loop may continue; null stops it.
     */
    private Handler numChnageHandler;

    public LikeNumAnimationView(@NonNull Context context) {
        super(context);
        initView();
    }

    public LikeNumAnimationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LikeNumAnimationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Must run before setViewNum, since it fills numRoot and the digit table.
     */
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_like_num_animation_layout, this);
        numRoot = findViewById(R.id.num_root);
        initData();
    }

    private void initData() {
        nums[0] = R.mipmap.ic_num_0;
        nums[1] = R.mipmap.ic_num_1;
        nums[2] = R.mipmap.ic_num_2;
        nums[3] = R.mipmap.ic_num_3;
        nums[4] = R.mipmap.ic_num_4;
        nums[5] = R.mipmap.ic_num_5;
        nums[6] = R.mipmap.ic_num_6;
        nums[7] = R.mipmap.ic_num_7;
        nums[8] = R.mipmap.ic_num_8;
        nums[9] = R.mipmap.ic_num_9;
    }

    /**
     * Builds a horizontal row of digit images for num, adds it to numRoot, and returns it; a
     * negative num returns an empty layout that is never added.
     */
    private LinearLayout setViewNum(int num) {

        if (num < 0) {
            return new LinearLayout(getContext());
        }

        LinearLayout numItemView = new LinearLayout(getContext());
        // Only the row for 1 starts visible; other rows start at alpha 0 and are faded in by
        // changeAnimation or set to 1 by startNumAnimation.
        if (num != 1) {
            numItemView.setAlpha(0);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        numItemView.setOrientation(LinearLayout.HORIZONTAL);
        numRoot.addView(numItemView, lp);
        // From 1000 upward the row shows 999 followed by a plus image.
        if (num >= 1000) {
            for (int i = 0; i < 3; i++) {
                ImageView img = new ImageView(getContext());
                img.setImageResource(nums[9]);
                numItemView.addView(img, 0);
            }
            ImageView plus = new ImageView(getContext());
            plus.setImageResource(R.mipmap.ic_num_plus);
            numItemView.addView(plus);
        } else {
            // Digits are read from the lowest one up and each is inserted at index 0, so 250 gives
            // images 2, 5, 0 in reading order; 0 has length 1 and shows a single 0.
            int len = String.valueOf(num).length();
            for (int i = 0; i < len; i++) {
                int mod = num % 10;
                num /= 10;
                ImageView img = new ImageView(getContext());
                img.setImageResource(nums[mod]);
                numItemView.addView(img, 0);
            }
        }
        return numItemView;
    }

    /**
     * 改变数字，且实现动画
     */
    private void changeAnimation() {
        // Stops the loop once cancle has run.
        if (numChnageHandler == null) {
            return;
        }
        likeCount++;
        // The new row goes into numRoot at once, transparent, on top of the still-visible old row.
        LinearLayout linearLayout = setViewNum(likeCount);

        ObjectAnimator outAnimator = ObjectAnimator.ofFloat(oldView, "alpha", 1f, 0f);
        outAnimator.setDuration(170);
        ObjectAnimator inAnimator = ObjectAnimator.ofFloat(linearLayout, "alpha", 0f, 1f);
        inAnimator.setDuration(300);
        AnimatorSet numAnimatorSet = new AnimatorSet();
        // Old row fades out over 170 ms; the fade-in waits for both that fade-out and a 68 ms
        // delay, so it starts when the fade-out ends.
        numAnimatorSet.play(inAnimator).after(outAnimator).after(68);
        numAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The old row is removed only after both fades, and the new row becomes oldView
                // for the next step.
                numRoot.removeView(oldView);
                oldView = linearLayout;
                // Checked again here so a cancle during the fades still stops the loop.
                if (numChnageHandler != null) {
                    numChnageHandler.post(numChangeRunnable);
                }
            }
        });
        numAnimatorSet.start();
        VibratorUtil.vibrate(30);
    }

    Runnable numChangeRunnable = new Runnable() {

        @Override
        public void run() {
            changeAnimation();

        }
    };

    /**
     * 开始动画的方法
     */
    public void startNumAnimation(int count) {

        // likeCount is reset to count, so the first loop step shows count + 1.
        likeCount = count;

        // Shown at full opacity even when count is not 1.
        oldView = setViewNum(count);
        oldView.setAlpha(1f);
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one.
        numChnageHandler = new Handler();


        // The view rises 35 dp while growing from 70% to full size and fading in, over 300 ms.
        ObjectAnimator translationDown = ObjectAnimator.ofFloat(this, "translationY", -DensityUtils.dp2px(35));
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 0.7f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 0.7f, 1f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        AnimatorSet numberAnimatorSet = new AnimatorSet();
        numberAnimatorSet.playTogether(translationDown, scaleXAnimator, scaleYAnimator, alphaAnimator);
        numberAnimatorSet.setDuration(500 - 200);
        numberAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (numChnageHandler != null) {
                    Handler sHandler = new Handler();
                    sHandler.post(numChangeRunnable);

                }
            }
        });
        numberAnimatorSet.start();

        VibratorUtil.vibrate(30);
    }

    /**
     * Clearing the handler stops the loop at the next check; a fade already under way still
     * finishes.
     */
    public void cancle() {
        numChnageHandler = null;
    }

    public int getLikeCount() {
        return likeCount;
    }
}
