/*
 * Plays short overlay animations on a feed item's root view group and keeps the state that
 * concrete item holders build on. bindData stores the item and, when its user_info has has_nice 0
 * and nice_me 1, prepares two circular avatars. doEggShellAnimation then starts five overlays at
 * once: a dim layer, the two avatars flying together, a Lottie flourish, a heart and a caption.
 * doLikeAnimation posts a flying heart and a click burst, and when the count exceeds 1 it adds a
 * pulsing heart, a caption and a counter built from digit images. Each overlay view is created per
 * call, added to mRootView with FrameLayout parameters, and removed by its own listener on end or
 * cancel; deactive and onFragmentPause both flush pending like operations through mCommonArea.
 */
package com.evnotec.xiaomaiquan.moudle.meet;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.evnotec.xiaomaiquan.KQApplication;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.utils.ScreenUtils;
import com.evnotec.xiaomaiquan.widget.CircleImageView;

import java.io.InputStream;
import java.util.Random;

/**
 * Subclasses must supply play, pause, active and onFragmentResume. Every overlay here is
 * positioned with FrameLayout.LayoutParams, so the root passed to the constructor has to be a
 * FrameLayout (or accept those parameters) for gravity and margins to apply.
 */
public abstract class MeetViewHolder extends EasyRecycleViewHolder<UGCData> implements MeetCommonContentArea.ILikeAnimationListener {

    /**
     * The item's root, kept from the constructor. Every overlay is added to it and removed from
     * it, and its current height is read when overlays are placed, so the animations need the root
     * to be laid out first.
     */
    protected ViewGroup mRootView;
    /**
     * The play button is created in the constructor but not attached there. deactive detaches it
     * only while mStopped is true.
     */
    protected ImageView mPlayBtn;
    protected ImageView mBackGroundImage;

    /**
     * While true, mPlayBtn is assumed to be attached to mRootView. deactive resets it to false as
     * it removes the button.
     */
    protected boolean mStopped;

    /**
     * Wraps content and centres the button in the root. It is kept for whichever code attaches
     * mPlayBtn.
     */
    protected FrameLayout.LayoutParams mPlayBtnLayout;
    /**
     * Screen width in pixels, read once in the constructor. The horizontal start and end points of
     * the avatar and heart paths are derived from it, not from the root's own width.
     */
    protected int mScreentWidth;

    /**
     * Exactly three entries. heartBezierAnimation picks one with nextInt(3), so adding or removing
     * a colour also means changing that bound.
     */
    protected int[] mLittleHeartIds = new int[]{R.mipmap.heart_red_icon, R.mipmap.heart_blue_icon
            , R.mipmap.heart_purple_icon};



    /**
     * May be null. deactive and onFragmentPause check it before flushing like operations.
     */
    protected MeetCommonContentArea mCommonArea;

    /**
     * Avatar of the logged-in session user, built by prepareEggShell. bindData resets it to null
     * on every bind, so it never carries over from a previous item.
     */
    protected CircleImageView mUserHeadIcon;
    /**
     * Avatar of the item's author, built together with mUserHeadIcon. Both stay null when nobody
     * is logged in.
     */
    protected CircleImageView mUgcUserHeadIcon;

    /**
     * The bound item. likePairWordsAnimation, heartBezierAnimation and likeClickAnimation read it
     * without a null check, so those animations need bindData to have received non-null data.
     */
    protected UGCData mData;

    public MeetViewHolder(@NonNull ViewGroup itemView) {
        super(itemView);

        mRootView = itemView;
        mPlayBtn = new ImageView(mRootView.getContext());
        mPlayBtn.setBackgroundResource(R.mipmap.meet_play_btn);
        mPlayBtnLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPlayBtnLayout.gravity = Gravity.CENTER;

        // Read once here, so later changes in screen width (such as rotation) are not reflected in
        // the animation paths.
        mScreentWidth = ScreenUtils.getScreenWidth(mRootView.getContext());
    }

    @Override
    public void addBackground(ViewGroup rootView) {
        mBackGroundImage = new ImageView(rootView.getContext());
        mBackGroundImage.setBackgroundResource(R.mipmap.meet_mask);
        FrameLayout.LayoutParams maskLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBackGroundImage.setLayoutParams(maskLayoutParams);
        rootView.addView(mBackGroundImage);
    }

    @Override
    public void bindData(UGCData data) {
        mData = data;
        mUserHeadIcon = null;
        mUgcUserHeadIcon = null;
        if(null != data && null != data.user_info
                && data.user_info.has_nice == 0 && data.user_info.nice_me == 1) {
            prepareEggShell(data);
        }

    }

    /**
     * Builds the two avatars with black 2dp borders: the session user's avatar first, then the
     * author's. Nothing is built when not logged in. Any exception, such as a missing session or a
     * null data or user_info, is caught and printed, which can leave only the first avatar
     * created.
     */
    private void prepareEggShell(UGCData data) {
        try {
            if(SessionManager.getInstance().isLogin()) {
                mUserHeadIcon = new CircleImageView(mRootView.getContext());
                mUserHeadIcon.setBorderColor(Color.BLACK);
                mUserHeadIcon.setBorderWidth(DensityUtils.dp2px(2));
                mUserHeadIcon.setUrl(SessionManager.getInstance().getSession().userInfo.avatar);

                mUgcUserHeadIcon = new CircleImageView(mRootView.getContext());
                mUgcUserHeadIcon.setBorderColor(Color.BLACK);
                mUgcUserHeadIcon.setBorderWidth(DensityUtils.dp2px(2));
                mUgcUserHeadIcon.setUrl(data.user_info.avatar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doLikeAnimation(final int likeCount) {

        mRootView.post(new Runnable() {
            @Override
            public void run() {
                heartBezierAnimation();
                likeClickAnimation();

                // A count of 1 plays only the small heart and the click burst. For example, a
                // count of 3 also runs the big pulsing heart, the caption and a counter showing
                // the digit image for 3.
                if(likeCount > 1) {
                    superLikeHeartAnimation();
                    superLikeWordsAnimation();
                    superLikeCountAnimation(likeCount);
                }
            }
        });
    }

    @Override
    public void doEggShellAnimation() {
        // Rebuilds the avatars only if either is missing, using whatever mData is bound. If the
        // user is still not logged in, both stay null and likepairHeadAnimation skips its part.
        if(mUgcUserHeadIcon == null || mUserHeadIcon == null) {
            prepareEggShell(mData);
        }
        likepairBackgroudAnimation();
        likepairHeadAnimation();
        likepairflowerAnimation();
        likeHeartAnimation();
        likePairWordsAnimation();
    }

    /**
     * Shows the bound author's nick name followed by a fixed caption, starting 450 ms after the
     * call. The caption fades in while sliding up 20dp over 260 ms, holds for 1450 ms and fades
     * out over 600 ms, so it is removed about 2760 ms after the call.
     */
    private void likePairWordsAnimation() {
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                final TextView wordsTextView = new TextView(mPlayBtn.getContext());
                wordsTextView.setText(mData.user_info.nick_name + " 和你相互喜欢");
                wordsTextView.setTextColor(Color.WHITE);
                wordsTextView.setTextSize(20);
                wordsTextView.setTypeface(Typeface.DEFAULT_BOLD);
                FrameLayout.LayoutParams textViewLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The bottom margin is half the root height minus 20dp, which puts the caption's
                // bottom edge 20dp below the vertical centre.
                textViewLayout.bottomMargin = mRootView.getHeight() / 2 - DensityUtils.dp2px(20);
                textViewLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                wordsTextView.setAlpha(0f);
                mRootView.addView(wordsTextView, textViewLayout);

                ObjectAnimator words0 = ObjectAnimator.ofFloat(wordsTextView, "alpha", 0f, 1f);
                ObjectAnimator words1 = ObjectAnimator.ofFloat(wordsTextView, "translationY", DensityUtils.dp2px(20), 0f);


                AnimatorSet words0set = new AnimatorSet();
                words0set.setDuration(260);
                words0set.play(words0).with(words1);

                // Animating alpha from 1 to 1 changes nothing. It only fills 1450 ms of the
                // sequence so the fade-out starts later.
                ObjectAnimator words2 = ObjectAnimator.ofFloat(wordsTextView, "alpha", 1f, 1f);
                words2.setDuration(1450);

                ObjectAnimator words3 = ObjectAnimator.ofFloat(wordsTextView, "alpha", 1f, 0f);
                words3.setDuration(600);


                AnimatorSet words1set = new AnimatorSet();
                words1set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The check avoids removing a view that is no longer a child, for example
                        // one already removed by a cancel or by other code.
                        if (mRootView.indexOfChild(wordsTextView) >= 0) {
                            mRootView.removeView(wordsTextView);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        if (mRootView.indexOfChild(wordsTextView) >= 0) {
                            mRootView.removeView(wordsTextView);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                // The calls chain into one sequence: words0set, then words2, then words3. The
                // set's listener therefore fires once, after the final fade.
                words1set.play(words3).after(words2).after(words0set);
                words1set.start();
            }
        }, 450);
    }

    /**
     * Shows the big heart 15dp above the centre, starting 450 ms after the call. It fades in while
     * growing to 1.3x over 250 ms, shrinks back over 250 ms, holds for 1230 ms and fades over 600
     * ms, about 2330 ms in all.
     */
    private void likeHeartAnimation() {
        mPlayBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ImageView superFeelIcon = new ImageView(mPlayBtn.getContext());
                superFeelIcon.setBackgroundResource(R.mipmap.super_feel_heart);
                FrameLayout.LayoutParams superFeelIconLayout = new FrameLayout.LayoutParams(DensityUtils.dp2px(74), DensityUtils.dp2px(62));
                superFeelIconLayout.bottomMargin = mRootView.getHeight() / 2 + DensityUtils.dp2px(15);
                superFeelIconLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

                superFeelIcon.setAlpha(0);
                mRootView.addView(superFeelIcon, superFeelIconLayout);

                ObjectAnimator superFeelIcon0 = ObjectAnimator.ofFloat(superFeelIcon, "alpha", 0f, 1f);
                ObjectAnimator superFeelIcon1 = ObjectAnimator.ofFloat(superFeelIcon, "scaleX", 1f, 1.3f);
                ObjectAnimator superFeelIcon2 = ObjectAnimator.ofFloat(superFeelIcon, "scaleY", 1f, 1.3f);

                AnimatorSet superFeelIcon1Set = new AnimatorSet();
                // No duration is set on this set itself. It gets 250 ms when
                // superFeelIconAlphaSet.setDuration is applied to its children.
                superFeelIcon1Set.play(superFeelIcon1).with(superFeelIcon2);

                ObjectAnimator superFeelIcon5 = ObjectAnimator.ofFloat(superFeelIcon, "scaleX", 1.3f, 1f);
                ObjectAnimator superFeelIcon6 = ObjectAnimator.ofFloat(superFeelIcon, "scaleY", 1.3f, 1f);
                AnimatorSet superFeelIcon2Set = new AnimatorSet();
                superFeelIcon2Set.setDuration(250);
                superFeelIcon2Set.play(superFeelIcon5).with(superFeelIcon6);

                AnimatorSet superFeelIconAlphaSet = new AnimatorSet();
                superFeelIconAlphaSet.setDuration(250);
                superFeelIconAlphaSet.play(superFeelIcon0).with(superFeelIcon1Set);

                AnimatorSet superFeelIconScaleSet = new AnimatorSet();
                superFeelIconScaleSet.play(superFeelIcon2Set).after(superFeelIconAlphaSet);
                // An interpolator set on an AnimatorSet is handed to its child animations, so both
                // the grow and the shrink steps use this ease-in-out curve.
                superFeelIconScaleSet.setInterpolator(new EaseCubicInterpolator(0.42f, 0f, 0.58f, 1f));

                ObjectAnimator superFeelIcon7 = ObjectAnimator.ofFloat(superFeelIcon, "alpha", 1f, 1f);
                superFeelIcon7.setDuration(1230);

                ObjectAnimator superFeelIcon8 = ObjectAnimator.ofFloat(superFeelIcon, "alpha", 1f, 0f);
                superFeelIcon8.setDuration(600);

                AnimatorSet superFeelIconDisappearSet = new AnimatorSet();
                superFeelIconDisappearSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (mRootView.indexOfChild(superFeelIcon) >= 0) {
                            mRootView.removeView(superFeelIcon);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        if (mRootView.indexOfChild(superFeelIcon) >= 0) {
                            mRootView.removeView(superFeelIcon);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                // These three play calls link one chain: the scale set, then the 1230 ms hold,
                // then the 600 ms fade. The last call only makes sure the scale set is part of
                // this set.
                superFeelIconDisappearSet.play(superFeelIcon8).after(superFeelIcon7);
                superFeelIconDisappearSet.play(superFeelIcon7).after(superFeelIconScaleSet);
                superFeelIconDisappearSet.play(superFeelIconScaleSet);
                superFeelIconDisappearSet.start();
            }
        }, 450);
    }

    /**
     * The Lottie view from the like_pair.json asset is added at once in the centre, and playback
     * starts 500 ms later. A separate timer starts a 600 ms fade at 2150 ms, so the view is
     * removed at about 2750 ms, which matches the avatars' finish.
     */
    private void likepairflowerAnimation() {
        final LottieAnimationView flowerlottieView = new LottieAnimationView(mPlayBtn.getContext());
        flowerlottieView.setAnimation("like_pair.json");
        FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params0.gravity = Gravity.CENTER;
        mRootView.addView(flowerlottieView, params0);
        flowerlottieView.postDelayed(new Runnable() {
            @Override
            public void run() {
                flowerlottieView.playAnimation();
            }
        }, 500);

        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator lotteryDisappear = ObjectAnimator.ofFloat(flowerlottieView, "alpha", 1f, 0f);
                lotteryDisappear.setDuration(600);
                lotteryDisappear.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The removal is posted to the root's queue, so it runs after this
                        // animator callback has returned rather than inside it.
                        mRootView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mRootView.indexOfChild(flowerlottieView) >= 0) {
                                    mRootView.removeView(flowerlottieView);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        mRootView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mRootView.indexOfChild(flowerlottieView) >= 0) {
                                    mRootView.removeView(flowerlottieView);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                lotteryDisappear.start();
            }
        }, 2150);
    }

    /**
     * Covers the whole root with a black layer. It fades to 0.4 alpha over 600 ms, holds for 1660
     * ms and fades out over 600 ms, so the layer lasts 2860 ms and outlasts the other pieces of
     * the sequence.
     */
    private void likepairBackgroudAnimation() {
        final View bkview = new View(getContext());
        bkview.setBackgroundColor(Color.BLACK);

        bkview.setAlpha(0f);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mRootView.addView(bkview, params3);

        ObjectAnimator bkviewAni0 = ObjectAnimator.ofFloat(bkview, "alpha", 0f, 0.4f);
        bkviewAni0.setDuration(600);

        ObjectAnimator bkviewAni1 = ObjectAnimator.ofFloat(bkview, "alpha", 0.4f, 0.4f);
        bkviewAni1.setDuration(1660);

        final ObjectAnimator bkviewAni2 = ObjectAnimator.ofFloat(bkview, "alpha", 0.4f, 0f);
        bkviewAni2.setDuration(600);

        AnimatorSet bkviewanimatoinset = new AnimatorSet();
        bkviewanimatoinset.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (mRootView.indexOfChild(bkview) >= 0) {
                    mRootView.removeView(bkview);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (mRootView.indexOfChild(bkview) >= 0) {
                    mRootView.removeView(bkview);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // The chain is bkviewAni0, then bkviewAni1, then bkviewAni2. The listener removes the
        // layer after the last step, or at once if the set is cancelled.
        bkviewanimatoinset.play(bkviewAni2).after(bkviewAni1).after(bkviewAni0);
        bkviewanimatoinset.start();
    }

    /**
     * Flies the two avatars from opposite corners to a side-by-side pair above the centre. Each
     * one fades in and spins for 600 ms, holds for 1550 ms and fades for 600 ms, so both are
     * removed at about 2750 ms.
     */
    private void likepairHeadAnimation() {

        if (mUserHeadIcon != null && mUgcUserHeadIcon != null) {


            // Skips the whole animation while either avatar is still attached from an earlier run.
            // This keeps the same view from being added twice, which would throw.
            if (mUserHeadIcon.getParent() == null && mUgcUserHeadIcon.getParent() == null) {
                // No gravity is set, so the avatar's origin is the root's top-left corner. The
                // translations below therefore act as absolute positions.
                FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(DensityUtils.dp2px(118), DensityUtils.dp2px(118));
                mUserHeadIcon.setAlpha(0);

                // Starts flush with the right screen edge. On a 1080 px screen at density 3, 118dp
                // is 354 px, so the start X is 726 and the end X is 540 - 54 = 486.
                float portraitStartX = mScreentWidth - DensityUtils.dp2px(118);
                float portraitStartY = DensityUtils.dp2px(50);

                float portraitEndX = mScreentWidth / 2 - DensityUtils.dp2px(18);
                float portraitEndY = mRootView.getHeight() / 2 - DensityUtils.dp2px(150);

                mUserHeadIcon.setTranslationX(portraitStartX);
                mUserHeadIcon.setTranslationY(portraitStartY);
                mRootView.addView(mUserHeadIcon, param2);

                ObjectAnimator aniOa2 = ObjectAnimator.ofFloat(mUserHeadIcon, "alpha", 0f, 1f);
                // The session avatar spins counter-clockwise (-360) while the author's spins
                // clockwise (+360), so the two turn in opposite directions as they meet.
                ObjectAnimator aniOa5 = ObjectAnimator.ofFloat(mUserHeadIcon, "rotation", 0, -360);

                ObjectAnimator aniOa6 = ObjectAnimator.ofFloat(mUserHeadIcon, "translationX", portraitStartX, portraitEndX);
                ObjectAnimator aniOa7 = ObjectAnimator.ofFloat(mUserHeadIcon, "translationY", portraitStartY, portraitEndY);

                AnimatorSet aniOaSet = new AnimatorSet();
                aniOaSet.play(aniOa2).with(aniOa5).with(aniOa6).with(aniOa7);
                aniOaSet.setDuration(600);
                // One instance is shared by both avatars' fly-in sets and fade-out animators.
                EaseCubicInterpolator interpolator = new EaseCubicInterpolator(0.42f, 0f, 0.58f, 1f);
                aniOaSet.setInterpolator(interpolator);

                ObjectAnimator aniOa8 = ObjectAnimator.ofFloat(mUserHeadIcon, "alpha", 1f, 1f);
                aniOa8.setDuration(1550);
                ObjectAnimator aniOa9 = ObjectAnimator.ofFloat(mUserHeadIcon, "alpha", 1f, 0f);
                aniOa9.setDuration(600);
                aniOa9.setInterpolator(interpolator);

                AnimatorSet aniOa8Set = new AnimatorSet();
                aniOa8Set.play(aniOa9).after(aniOa8);

                AnimatorSet aniOaTotalSet = new AnimatorSet();
                aniOaTotalSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mRootView.indexOfChild(mUserHeadIcon) >= 0) {
                            mRootView.removeView(mUserHeadIcon);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (mRootView.indexOfChild(mUserHeadIcon) >= 0) {
                            mRootView.removeView(mUserHeadIcon);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // The fly-in runs first, then the hold-and-fade set. The listener removes this
                // avatar once the whole sequence ends or is cancelled.
                aniOaTotalSet.play(aniOaSet).before(aniOa8Set);
                aniOaTotalSet.start();



                // head icon of the post's author
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(DensityUtils.dp2px(118), DensityUtils.dp2px(118));
                mUgcUserHeadIcon.setAlpha(0);

                // Starts at the left edge, 218dp above the root's bottom. With the same 1080 px,
                // density-3 screen, the end X is 540 - 300 = 240, so the author's avatar spans 240
                // to 594 px and the session avatar spans 486 to 840 px, overlapping by 108 px
                // (36dp).
                float platformStartX = 0;
                float platformStartY = mRootView.getHeight() - DensityUtils.dp2px(218);

                float platformEndX = mScreentWidth / 2 - DensityUtils.dp2px(100);
                // Both end Y values are half the root height minus 150dp, so the pair finishes on
                // one horizontal line.
                float platformEndY = mRootView.getHeight() / 2 - DensityUtils.dp2px(150);

                mUgcUserHeadIcon.setTranslationX(platformStartX);
                mUgcUserHeadIcon.setTranslationY(platformStartY);
                mRootView.addView(mUgcUserHeadIcon, param);

                ObjectAnimator aniOa10 = ObjectAnimator.ofFloat(mUgcUserHeadIcon, "alpha", 0f, 1f);
                ObjectAnimator aniOa13 = ObjectAnimator.ofFloat(mUgcUserHeadIcon, "rotation", 0, 360);

                ObjectAnimator aniOa14 = ObjectAnimator.ofFloat(mUgcUserHeadIcon, "translationX", platformStartX, platformEndX);
                ObjectAnimator aniOa15 = ObjectAnimator.ofFloat(mUgcUserHeadIcon, "translationY", platformStartY, platformEndY);

                // aniOaSet3 is only the outer container. It runs the fly-in set and then the
                // hold-and-fade set, mirroring aniOaTotalSet for the other avatar.
                AnimatorSet aniOaSet3 = new AnimatorSet();
                AnimatorSet aniOaSet1 = new AnimatorSet();
                aniOaSet1.setInterpolator(interpolator);
                aniOaSet1.play(aniOa10).with(aniOa13).with(aniOa14).with(aniOa15);
                aniOaSet1.setDuration(600);

                ObjectAnimator aniOa16 = ObjectAnimator.ofFloat(mUgcUserHeadIcon, "alpha", 1f, 1f);
                aniOa16.setDuration(1550);
                ObjectAnimator aniOa17 = ObjectAnimator.ofFloat(mUgcUserHeadIcon, "alpha", 1f, 0f);
                aniOa17.setInterpolator(interpolator);
                aniOa17.setDuration(600);

                AnimatorSet aniOa16Set = new AnimatorSet();
                aniOa16Set.play(aniOa17).after(aniOa16);


                aniOaSet3.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mRootView.indexOfChild(mUgcUserHeadIcon) >= 0) {
                            mRootView.removeView(mUgcUserHeadIcon);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (mRootView.indexOfChild(mUgcUserHeadIcon) >= 0) {
                            mRootView.removeView(mUgcUserHeadIcon);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                aniOaSet3.play(aniOaSet1).before(aniOa16Set);
                aniOaSet3.start();
            }
        }
    }

    /**
     * Sends a 25dp heart of a random colour along a quadratic curve, from near the bottom-right
     * like button to just above the centre, over 400 ms. It turns 90 degrees, pulses to 1.3x,
     * fades from 1 to 0.4, and is removed at the end.
     */
    private void heartBezierAnimation() {

        final ImageView little_heart_icon = new ImageView(mPlayBtn.getContext());
        Random r = new Random();
        int index = r.nextInt(3);
        little_heart_icon.setBackgroundResource(mLittleHeartIds[index]);

        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(DensityUtils.dp2px(25), DensityUtils.dp2px(25));
        // The view starts invisible so it does not flash at the top-left before the first frame.
        // alphaAni then jumps straight to 1 when the animation starts.
        little_heart_icon.setAlpha(0);

        mRootView.addView(little_heart_icon, layout);

        float startX = mScreentWidth - DensityUtils.dp2px(47);
        // Starts 60dp higher when the item is shown in meet, matching the 60dp raise of the click
        // burst's bottom margin in likeClickAnimation.
        float startY = mRootView.getHeight() - DensityUtils.dp2px(mData.isInMeet ? 280 : 220);
        float endX = mScreentWidth / 2 - DensityUtils.dp2px(12);
        float endY= mRootView.getHeight()/ 2 - DensityUtils.dp2px(10);

        // One draw decides both the side of the curve and the spin direction. A 0 bows up-right
        // and spins -90, a 1 bows down-left and spins +90.
        int random = r.nextInt(2);
        int incrementX = random == 0 ? DensityUtils.dp2px(40) : -DensityUtils.dp2px(30);
        int incrementY = random == 0 ? -DensityUtils.dp2px(40) : DensityUtils.dp2px(30);

        float rotation = random == 0 ? -90 : 90;

        // The control point is the midpoint of start and end plus the offset. On a 1080x1920 px
        // root at density 3, not in meet, with a 0 draw: start (939, 1260), end (504, 930),
        // control (504 + 217.5 + 120, 930 + 165 - 120) = (841.5, 975).
        float controlX = (startX - endX) / 2 + endX + incrementX;
        float controlY = (startY - endY) / 2 + endY + incrementY;

        Path path = new Path();
        path.moveTo(startX, startY);
        path.quadTo(controlX, controlY, endX, endY);

        // Animates the absolute View.X and View.Y along the path. This is why the coordinates
        // above are in root pixels and the layout parameters need no gravity.
        ObjectAnimator bezieAni = ObjectAnimator.ofFloat(little_heart_icon, View.X, View.Y, path);
        ObjectAnimator alphaAni = ObjectAnimator.ofFloat(little_heart_icon, "alpha", 1f, 0.4f);
        ObjectAnimator rotateAni = ObjectAnimator.ofFloat(little_heart_icon, "rotation", 0f, rotation);

        ObjectAnimator animatorXScale = ObjectAnimator.ofFloat(little_heart_icon, View.SCALE_X, 1f, 1.3f, 1f);
        ObjectAnimator animatorYScale = ObjectAnimator.ofFloat(little_heart_icon, View.SCALE_Y, 1f, 1.3f, 1f);

        AnimatorSet animSet = new AnimatorSet();
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mRootView.indexOfChild(little_heart_icon) >= 0) {
                    mRootView.removeView(little_heart_icon);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (mRootView.indexOfChild(little_heart_icon) >= 0) {
                    mRootView.removeView(little_heart_icon);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animSet.play(bezieAni).with(alphaAni).with(rotateAni).with(animatorXScale).with(animatorYScale);
        animSet.setDuration(400);
        animSet.start();
    }

    /**
     * Plays the like_click.json Lottie animation once in a 60dp square, 12dp from the right edge.
     * Its bottom margin is 245dp when the item is in meet and 185dp otherwise. The view is removed
     * when playback ends or is cancelled.
     */
    private void likeClickAnimation() {

        final LottieAnimationView clicklottieView = new LottieAnimationView(mPlayBtn.getContext());
        clicklottieView.setAnimation("like_click.json");
        clicklottieView.setRepeatCount(0);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(DensityUtils.dp2px(60), DensityUtils.dp2px(60));
        layout.gravity = Gravity.BOTTOM|Gravity.RIGHT;
        layout.rightMargin = DensityUtils.dp2px(12);
        layout.bottomMargin = DensityUtils.dp2px(mData.isInMeet ? 245 : 185);
        mRootView.addView(clicklottieView, layout);

        clicklottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The removal is posted so that it runs after Lottie's end callback has returned.
                mRootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRootView.indexOfChild(clicklottieView) >= 0) {
                            mRootView.removeView(clicklottieView);
                        }
                    }
                });

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mRootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRootView.indexOfChild(clicklottieView) >= 0) {
                            mRootView.removeView(clicklottieView);
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        clicklottieView.playAnimation();
    }

    /**
     * Shows the big heart 31dp below the centre (half of its 62dp height), so it sits centred
     * vertically. It fades in over 200 ms, pulses 1 to 1.5 to 1 over 600 ms, holds for 200 ms and
     * fades over 200 ms: 1200 ms in all.
     */
    private void superLikeHeartAnimation() {


        final ImageView superFeelIcon = new ImageView(mPlayBtn.getContext());
        superFeelIcon.setBackgroundResource(R.mipmap.super_feel_heart);
        FrameLayout.LayoutParams superFeelIconLayout = new FrameLayout.LayoutParams(DensityUtils.dp2px(74), DensityUtils.dp2px(62));
        superFeelIconLayout.bottomMargin = mRootView.getHeight() / 2 - DensityUtils.dp2px(31);
        superFeelIconLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        superFeelIcon.setAlpha(0);
        mRootView.addView(superFeelIcon, superFeelIconLayout);

        ObjectAnimator superFeelIcon0 = ObjectAnimator.ofFloat(superFeelIcon, "alpha", 0f, 1f);
        // Scaling from 1 to 1 has no visible effect. Together with superFeelIcon9 and
        // superFeelIcon10 below, these animators only take up time in the sequence.
        ObjectAnimator superFeelIcon1 = ObjectAnimator.ofFloat(superFeelIcon, "scaleX", 1f, 1f);
        ObjectAnimator superFeelIcon2 = ObjectAnimator.ofFloat(superFeelIcon, "scaleY", 1f, 1f);

        AnimatorSet superFeelIcon0Set = new AnimatorSet();
        superFeelIcon0Set.setDuration(200);
        superFeelIcon0Set.play(superFeelIcon0).with(superFeelIcon1).with(superFeelIcon2);

        ObjectAnimator superFeelIcon5 = ObjectAnimator.ofFloat(superFeelIcon, "scaleX", 1f, 1.5f, 1f);
        ObjectAnimator superFeelIcon6 = ObjectAnimator.ofFloat(superFeelIcon, "scaleY", 1f, 1.5f, 1f);
        AnimatorSet superFeelIcon2Set = new AnimatorSet();
        superFeelIcon2Set.play(superFeelIcon5).with(superFeelIcon6);
        superFeelIcon2Set.setDuration(600);

        ObjectAnimator superFeelIcon9 = ObjectAnimator.ofFloat(superFeelIcon, "scaleX", 1f, 1f);
        ObjectAnimator superFeelIcon10 = ObjectAnimator.ofFloat(superFeelIcon, "scaleY", 1f, 1f);

        ObjectAnimator superFeelIcon3 = ObjectAnimator.ofFloat(superFeelIcon, "alpha", 1f, 0f);
        superFeelIcon3.setDuration(200);
        AnimatorSet superFeelIcon3Set = new AnimatorSet();
        superFeelIcon3Set.play(superFeelIcon9).with(superFeelIcon10);
        superFeelIcon3Set.setDuration(200);


        AnimatorSet superFeelIconDisappearSet = new AnimatorSet();
        superFeelIconDisappearSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mRootView.indexOfChild(superFeelIcon) >= 0) {
                    mRootView.removeView(superFeelIcon);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (mRootView.indexOfChild(superFeelIcon) >= 0) {
                    mRootView.removeView(superFeelIcon);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The chain runs superFeelIcon0Set, then superFeelIcon2Set, then superFeelIcon3Set, then
        // superFeelIcon3, with a single listener that fires after the final fade.
        superFeelIconDisappearSet.play(superFeelIcon3).after(superFeelIcon3Set).after(superFeelIcon2Set).after(superFeelIcon0Set);
        superFeelIconDisappearSet.start();
    }

    /**
     * Shows a fixed caption centred horizontally, with its bottom edge 60dp below the vertical
     * centre, under the big heart. It fades in over 200 ms, holds for 600 ms and fades over 200
     * ms, so it is gone after 1000 ms.
     */
    private void superLikeWordsAnimation() {

        final TextView wordsTextView = new TextView(mPlayBtn.getContext());
        wordsTextView.setText("我对Ta超级有感觉");
        wordsTextView.setTextColor(Color.WHITE);
        wordsTextView.setTextSize(16);
        wordsTextView.setTypeface(Typeface.DEFAULT_BOLD);
        FrameLayout.LayoutParams textViewLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewLayout.bottomMargin = mRootView.getHeight() / 2 - DensityUtils.dp2px(60);
        textViewLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        wordsTextView.setAlpha(0f);
        mRootView.addView(wordsTextView, textViewLayout);

        ObjectAnimator words0 = ObjectAnimator.ofFloat(wordsTextView, "alpha", 0f, 1f);
        words0.setDuration(200);
        ObjectAnimator words2 = ObjectAnimator.ofFloat(wordsTextView, "alpha", 1f, 1f);
        words2.setDuration(600);

        ObjectAnimator words3 = ObjectAnimator.ofFloat(wordsTextView, "alpha", 1f, 0f);
        words3.setDuration(200);

        AnimatorSet words1set = new AnimatorSet();
        words1set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mRootView.indexOfChild(wordsTextView) >= 0) {
                    mRootView.removeView(wordsTextView);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (mRootView.indexOfChild(wordsTextView) >= 0) {
                    mRootView.removeView(wordsTextView);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The chain runs words0, then words2, then words3. The caption never moves; only its alpha
        // changes.
        words1set.play(words3).after(words2).after(words0);
        words1set.start();
    }

    /**
     * Builds a horizontal row: an icon loaded from the x.png asset, followed by one image per
     * digit. The row sits 45dp above the centre and animates in over 400 ms, holds for 200 ms and
     * fades over 200 ms. Nothing is shown for a count of zero or less.
     */
    private void superLikeCountAnimation(int count) {
        if (count > 0) {
            final LinearLayout countArea = new LinearLayout(mPlayBtn.getContext());
            countArea.setOrientation(LinearLayout.HORIZONTAL);
            FrameLayout.LayoutParams countAreaLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            countAreaLayout.bottomMargin = mRootView.getHeight() / 2 + DensityUtils.dp2px(45);
            countAreaLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            countArea.setAlpha(0f);
            mRootView.addView(countArea, countAreaLayout);

            ImageView superLikeRed = new ImageView(mPlayBtn.getContext());
            // If the asset cannot be opened or decoded, the exception is printed and the ImageView
            // stays without a background. Its 19dp slot is still added to the row.
            try {
                InputStream ims = KQApplication.getApp().getAssets().open("x.png");
                Drawable d = Drawable.createFromResourceStream(mPlayBtn.getContext().getResources(), null, ims, "src", null);
                ims.close();
                superLikeRed.setBackgroundDrawable(d);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LinearLayout.LayoutParams superLikeRedLayout = new LinearLayout.LayoutParams(DensityUtils.dp2px(19), DensityUtils.dp2px(19));
            superLikeRedLayout.gravity = Gravity.BOTTOM;
            superLikeRedLayout.bottomMargin = DensityUtils.dp2px(2);
            countArea.addView(superLikeRed, superLikeRedLayout);

            // The count is split into one digit image per decimal place. For example, 7 gives "7",
            // 57 gives "5" and "7", and 305 gives "3", "0" and "5". Any count of 1000 or more
            // shows "9", "9", "9" and "+".
            if (count < 10) {
                addNumImage(countArea, String.valueOf(count));
            } else if (count < 100) {
                String countStr = String.valueOf(count);
                addNumImage(countArea, countStr.substring(0, 1));
                addNumImage(countArea, countStr.substring(1));
            } else if (count < 1000) {
                String countStr = String.valueOf(count);
                addNumImage(countArea, countStr.substring(0, 1));
                addNumImage(countArea, countStr.substring(1, 2));
                addNumImage(countArea, countStr.substring(2));
            } else {
                addNumImage(countArea, "9");
                addNumImage(countArea, "9");
                addNumImage(countArea, "9");
                addNumImage(countArea, "+");
            }


            ObjectAnimator countAreaAlphaIn = ObjectAnimator.ofFloat(countArea, "alpha", 0f, 1f);
            ObjectAnimator countAreaScaleXIn = ObjectAnimator.ofFloat(countArea, "scaleX", 0.6f, 1f);
            ObjectAnimator countAreaScaleYIn = ObjectAnimator.ofFloat(countArea, "scaleY", 0.6f, 1f);
            // The 40 here is raw pixels, not dp, so the slide distance varies with screen density,
            // unlike the dp-based offsets elsewhere.
            ObjectAnimator countAreaTranstionYIn = ObjectAnimator.ofFloat(countArea, "translationY", 40f, 0f);

            AnimatorSet countAreaInSet = new AnimatorSet();
            countAreaInSet.setDuration(400);
            countAreaInSet.play(countAreaAlphaIn).with(countAreaTranstionYIn).with(countAreaScaleXIn).with(countAreaScaleYIn);

            ObjectAnimator countAreaStill = ObjectAnimator.ofFloat(countArea, "alpha", 1f, 1f);
            countAreaStill.setDuration(200);

            ObjectAnimator countAreaAlphaOut = ObjectAnimator.ofFloat(countArea, "alpha", 1f, 0f);
            countAreaAlphaOut.setDuration(200);

            AnimatorSet countAreaOutSet = new AnimatorSet();
            countAreaOutSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mRootView.indexOfChild(countArea) >= 0) {
                        mRootView.removeView(countArea);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (mRootView.indexOfChild(countArea) >= 0) {
                        mRootView.removeView(countArea);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // The chain runs the 400 ms entrance set, then the 200 ms hold, then the 200 ms fade,
            // so the row is removed after 800 ms.
            countAreaOutSet.play(countAreaAlphaOut).after(countAreaStill).after(countAreaInSet);
            countAreaOutSet.start();
        }
    }

    /**
     * Appends an 18x25dp image loaded from the asset named by num plus ".png", vertically centred
     * in the row. If loading fails, the exception is printed and an empty slot of the same size is
     * still added, so the row's width does not depend on the assets being present.
     */
    private void addNumImage(LinearLayout countArea, String num) {
        ImageView imageView = new ImageView(mPlayBtn.getContext());
        try {
            InputStream ims = KQApplication.getApp().getAssets().open(num + ".png");
            Drawable d = Drawable.createFromResourceStream(mPlayBtn.getContext().getResources(), null, ims, "src", null);
            ims.close();
            imageView.setBackgroundDrawable(d);

        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayout.LayoutParams countLayout = new LinearLayout.LayoutParams(DensityUtils.dp2px(18), DensityUtils.dp2px(25));
        countLayout.gravity = Gravity.CENTER_VERTICAL;
        countArea.addView(imageView, countLayout);
    }

    public abstract void play();

    public abstract void pause();

    public abstract void active();

    /**
     * If the play button was marked as shown, it is detached and the flag is cleared. Pending like
     * operations are then sent, so a holder leaving the active state does not keep them waiting.
     */
    public void deactive() {
        if (mStopped) {
            mStopped = false;
            mRootView.removeView(mPlayBtn);
        }

        if(null != mCommonArea) {
            mCommonArea.sendLikeOptAtOnce();
        }
    }


    /**
     * Sends pending like operations when the hosting fragment pauses, the same step deactive
     * performs, so likes are pushed out even when the holder itself stays active.
     */
    public void onFragmentPause() {
        if(null != mCommonArea) {
            mCommonArea.sendLikeOptAtOnce();
        }
    }

    public abstract void onFragmentResume();
}
