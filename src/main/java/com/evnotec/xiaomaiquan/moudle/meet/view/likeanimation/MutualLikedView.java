/*
 * Shows an overlay that announces a mutual like between the user in the given UserInfo and a
 * target user, then plays an entrance animation. Construction inflates the layout, caches its
 * child views, adds shadows to the two avatar frames and routes the cancel and chat clicks to an
 * optional listener. start() fills in the avatars and caption, then posts one runnable that builds
 * five animator sets and plays them together. Every position is measured from the words image and
 * the avatar frames, so the view must be laid out before they are computed. setChatButtonWaiting
 * shows or hides the loading indicator while a chat request is pending.
 */
package com.evnotec.xiaomaiquan.moudle.meet.view.likeanimation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.idonans.lang.util.ViewUtil;
import com.opensource.svgaplayer.SVGAImageView;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.moudle.meet.EaseCubicInterpolator;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.widget.ShadowDrawable;
import com.evnotec.xiaomaiquan.widget.StrokeTextView;
import com.evnotec.xiaomaiquan.widget.UserCacheAvatar;
import com.evnotec.xiaomaiquan.widget.dialog.ButtonLoading;

public class MutualLikedView extends FrameLayout {


    private View rootView;
    private View cancle_bt;
    private View chat_bt;
    private UserCacheAvatar bottomAvatar;
    private UserCacheAvatar topAvatar;
    private FrameLayout bottomUser;
    private FrameLayout topUser;
    private SVGAImageView wordsImage;
    private ImageView heartImage;
    private StrokeTextView mStrokeTextView;
    private LinearLayout bottomLayout;
    /**
     * Stays null until setOnMutualLikedViewClickListener is called; until then, button taps are
     * ignored.
     */
    private OnMutualLikedViewClickListener onMutualLikedViewClickListener;

    private ButtonLoading mButtonLoading;

    public MutualLikedView(@NonNull Context context) {
        super(context);
        initView();
    }


    public MutualLikedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MutualLikedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates into this view, so the layout's children become its own children. Every field used
     * by the other methods is assigned here, which is why all three constructors call this first.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_mutual_liked_layout, this);
        rootView = findViewById(R.id.root_view);
        cancle_bt = findViewById(R.id.cancle_bt);
        chat_bt = findViewById(R.id.chat_bt);
        bottomAvatar = findViewById(R.id.bottom_avatar);
        topAvatar = findViewById(R.id.top_avatar);
        bottomUser = findViewById(R.id.bottom_user);
        topUser = findViewById(R.id.top_user);
        wordsImage = findViewById(R.id.svga_image);
        heartImage = findViewById(R.id.heart_image);
        mStrokeTextView = findViewById(R.id.mStrokeTextView);
        bottomLayout = findViewById(R.id.bottom_layout);
        mButtonLoading = findViewById(R.id.mButtonLoading);
        initListener();
        // Both avatar frames get the same shadow settings, so the two heads look alike when they
        // meet in the middle.
        ShadowDrawable.setShadowDrawable(bottomUser, 2, Color.parseColor("#ffffff"),
                DensityUtils.dp2px(getContext(), 8f), Color.parseColor("#4775F6E5"),
                DensityUtils.dp2px(10f), 0, 0);
        ShadowDrawable.setShadowDrawable(topUser, 2, Color.parseColor("#ffffff"),
                DensityUtils.dp2px(getContext(), 8f), Color.parseColor("#4775F6E5"),
                DensityUtils.dp2px(10f), 0, 0);
        bottomAvatar.setShowBorder(false);
        topAvatar.setShowBorder(false);
    }

    private void initListener() {
        ViewUtil.onClick(cancle_bt, v -> {
            if (onMutualLikedViewClickListener != null) {
                onMutualLikedViewClickListener.onCancle();
            }
        });
        ViewUtil.onClick(chat_bt, v -> {
            if (onMutualLikedViewClickListener != null) {
                onMutualLikedViewClickListener.doChat();
            }
        });
        // consume clicks on the loading indicator
        ViewUtil.onClick(mButtonLoading, v -> {

        });
    }

    /**
     * userInfo must not be null. Its userId goes to the bottom avatar and its username starts the
     * caption, while targetId is shown in the top avatar.
     */
    public void start(final UserInfo userInfo, final long targetId) {
        bottomAvatar.setTargetUserId(userInfo.userId);
        topAvatar.setTargetUserId(targetId);
        mStrokeTextView.setText(userInfo.username + "\u548c\u4f60\u4e92\u76f8\u559c\u6b22");
        // Posting defers the work until after layout. Without it, getWidth(), getHeight() and the
        // screen locations read below could still be zero, and every target position would be
        // wrong.
        bottomUser.post(new Runnable() {
            @Override
            public void run() {
                AnimatorSet backGroundAnimation = startBackGroundAnimation();
                AnimatorSet bottomUserHeadAnimation = startBottomUserHeadAnimation();
                AnimatorSet topUserHeadAnimation = startTopUserHeadAnimation();
                AnimatorSet heartAnimation = startHeartAnimation();
                AnimatorSet bottomAnimation = startBottomAnimation();
                AnimatorSet animatorSet = new AnimatorSet();
                // Each child set has its own timing, so the combined run is staggered. The heads
                // and background run from 0 to 500 ms, the caption starts at 450 ms, the buttons
                // at 510 ms, and the heart runs from 630 to 1110 ms.
                animatorSet.playTogether(bottomUserHeadAnimation, topUserHeadAnimation, backGroundAnimation, heartAnimation, bottomAnimation);
                animatorSet.start();

            }
        });


    }

    /**
     * Moves the bottom frame from its current screen location to just left of centre, 20dp below
     * the words image, while it fades in and spins counter-clockwise. Example at width 1080, frame
     * width 300 and 13dp = 39px: the target x is 540 - 300 + 39 = 279.
     */
    private AnimatorSet startBottomUserHeadAnimation() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(bottomUser, "alpha", 0.0f, 1.0f);
        ObjectAnimator rotate = ObjectAnimator.ofFloat(bottomUser, "rotation", 0.0f, -360.0f);
        Path path = new Path();
        int[] location = new int[2];
        bottomUser.getLocationOnScreen(location);
        path.moveTo(location[0], location[1]);
        int[] location1 = new int[2];
        wordsImage.getLocationOnScreen(location1);
        path.lineTo(getWidth() / 2 - bottomUser.getWidth() + DensityUtils.dp2px(13f), location1[1] + wordsImage.getHeight() + DensityUtils.dp2px(20f));
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomUser, View.X, View.Y, path);
        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(alpha, rotate, animator);
        mAnimatorSet.setDuration(500);
        return mAnimatorSet;
    }

    /**
     * Mirrors the bottom head, but spins clockwise and ends just right of centre. With the same
     * numbers, x = 540 - 39 = 501. The bottom frame spans 279 to 579, so the two frames overlap by
     * 78px, which is 26dp, around the centre line.
     */
    private AnimatorSet startTopUserHeadAnimation() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(topUser, "alpha", 0.0f, 1.0f);
        ObjectAnimator rotate = ObjectAnimator.ofFloat(topUser, "rotation", 0.0f, 360.0f);
        Path path = new Path();
        int[] location = new int[2];
        topUser.getLocationOnScreen(location);
        path.moveTo(location[0], location[1]);
        int[] location1 = new int[2];
        wordsImage.getLocationOnScreen(location1);
        path.lineTo(getWidth() / 2 - DensityUtils.dp2px(13f), location1[1] + wordsImage.getHeight() + DensityUtils.dp2px(20f));
        ObjectAnimator animator = ObjectAnimator.ofFloat(topUser, View.X, View.Y, path);
        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(alpha, rotate, animator);
        mAnimatorSet.setDuration(500);
        return mAnimatorSet;
    }

    /**
     * The background fades only to 0.8 alpha, so some of what lies behind stays visible.
     */
    private AnimatorSet startBackGroundAnimation() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(rootView, "alpha", 0f, 0.8f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha);
        animatorSet.setInterpolator(new EaseCubicInterpolator(0.42f, 0f, 0.58f, 1f));
        animatorSet.setDuration(500);
        return animatorSet;
    }

    /**
     * The heart is centred horizontally. Its top is set two-thirds of its height above the bottom
     * edge of the heads, computed as the words image bottom + 20dp + topUser height. Its upper
     * part therefore covers the avatars and its lower third hangs below them.
     */
    private AnimatorSet startHeartAnimation() {
        int[] location = new int[2];
        wordsImage.getLocationOnScreen(location);
        heartImage.setTranslationX((float) getWidth() / 2 - (float) heartImage.getWidth() / 2);
        float translationY = location[1] + wordsImage.getHeight() + DensityUtils.dp2px(20f)
                + topUser.getHeight() - (float) heartImage.getHeight() / 3 * 2;
        heartImage.setTranslationY(translationY);
        ObjectAnimator alphaShow = ObjectAnimator.ofFloat(heartImage, "alpha", 0.0f, 1.0f);
        alphaShow.setDuration(220);
        // The scale overshoots to 1.1 before settling at 1, which gives a small pop.
        ObjectAnimator scaleXShow = ObjectAnimator.ofFloat(heartImage, "scaleX", 0.8f, 1.1f, 1f);
        ObjectAnimator scaleYShow = ObjectAnimator.ofFloat(heartImage, "scaleY", 0.8f, 1.1f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaShow, scaleXShow, scaleYShow);
        animatorSet.setInterpolator(new EaseCubicInterpolator(0.42f, 0f, 0.58f, 1f));
        animatorSet.setDuration(480);
        animatorSet.setStartDelay(630);
        return animatorSet;
    }

    /**
     * The caption is first placed 60dp below the bottom edge of the heads. The button row sits
     * below the caption, one caption height plus 15dp further down. Neither set is given a
     * duration, so the default animator duration applies.
     */
    private AnimatorSet startBottomAnimation() {
        int[] location = new int[2];
        wordsImage.getLocationOnScreen(location);
        float stopYBitUp = location[1] + wordsImage.getHeight() + DensityUtils.dp2px(20f)
                + topUser.getHeight() + DensityUtils.dp2px(60f);
        float stopYBitDown = location[1] + wordsImage.getHeight() + DensityUtils.dp2px(20f)
                + topUser.getHeight() + DensityUtils.dp2px(60f) + mStrokeTextView.getHeight() + DensityUtils.dp2px(15f);
        mStrokeTextView.setTranslationY(stopYBitUp);
        bottomLayout.setTranslationY(stopYBitDown);
        EaseCubicInterpolator animationFunction = new EaseCubicInterpolator(0.42f, 0f, 0.58f, 1f);
        // With a single value, the animator starts from the translation set just above. The
        // caption therefore rises 28dp while it fades in.
        ObjectAnimator translationYBitUp = ObjectAnimator.ofFloat(mStrokeTextView, "translationY", stopYBitUp - DensityUtils.dp2px(28f));
        ObjectAnimator alphaBitUp = ObjectAnimator.ofFloat(mStrokeTextView, "alpha", 0f, 1f);
        AnimatorSet bitUpAnimation = new AnimatorSet();
        bitUpAnimation.playTogether(alphaBitUp, translationYBitUp);
        bitUpAnimation.setInterpolator(animationFunction);
        bitUpAnimation.setStartDelay(450);


        // The button row rises 15dp, starting 60 ms after the caption, so the two move up one
        // after the other.
        ObjectAnimator translationYBitDown = ObjectAnimator.ofFloat(bottomLayout, "translationY", stopYBitDown - DensityUtils.dp2px(15f));
        ObjectAnimator alphaBitDown = ObjectAnimator.ofFloat(bottomLayout, "alpha", 0f, 1f);
        AnimatorSet mAnimatorSetBitDown = new AnimatorSet();
        mAnimatorSetBitDown.playTogether(translationYBitDown, alphaBitDown);
        mAnimatorSetBitDown.setInterpolator(animationFunction);
        mAnimatorSetBitDown.setStartDelay(510);


        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(bitUpAnimation, mAnimatorSetBitDown);
        return mAnimatorSet;
    }


    public void setOnMutualLikedViewClickListener(OnMutualLikedViewClickListener onMutualLikedViewClickListener) {
        this.onMutualLikedViewClickListener = onMutualLikedViewClickListener;
    }

    /**
     * Each method is called when its button is clicked, and only if a listener has been set.
     * onCancle comes from the cancel button and doChat from the chat button.
     */
    public interface OnMutualLikedViewClickListener {
        void onCancle();

        void doChat();
    }

    /**
     * The indicator is hidden with GONE and paused when not waiting, so it takes no space and its
     * animation does not keep running.
     */
    public void setChatButtonWaiting(boolean waiting) {
        mButtonLoading.setVisibility(waiting ? VISIBLE : GONE);
        if (waiting) {
            mButtonLoading.play();
        } else {
            mButtonLoading.pause();
        }
    }


}
