/*
 * Plays a repeating "like" animation inside a ViewGroup: a pulsing center heart, an "x" image with
 * a beat counter above it, a caption below it, and small hearts that fly from each tap point into
 * the center. start() lazily adds the fixed child views and launches a CountAnimation. Every 500
 * ms beat, that animation adds a pooled SmallHeartView and a pooled NumberView showing the running
 * count. stop() schedules a StopAnimation that fades everything out, and it returns the count. The
 * outer mAnimationTag and each child's own tag are replaced with a fresh Object on every new
 * action, and scheduled runnables and listeners compare their captured tag first, so stale work
 * does nothing.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pools;

import com.idonans.lang.AbortSignal;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.DimenUtil;
import com.evnotec.xiaomaiquan.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 点赞效果动画
 */
public class AnimMultiHeartView extends ViewGroup {

    /**
     * Pools of up to five recycled views each; an acquired view is re-initialised in
     * createSmallHeartView or createNumberView before use.
     */
    private final Pools.Pool<SmallHeartView> mSmallHeartViewPool = new Pools.SimplePool<>(5);
    private final Pools.Pool<NumberView> mNumberViewPool = new Pools.SimplePool<>(5);
    /**
     * Currently attached views; entries are only inserted at index 0, so index 0 is the newest.
     */
    private final List<SmallHeartView> mSmallHeartViews = new ArrayList<>();
    private final List<NumberView> mNumberViews = new ArrayList<>();

    private final long mPerfectBeatDuration = 500; // 标准节拍
    private final long mPerfectBeatDurationWith10P = (long) (mPerfectBeatDuration * 0.1f); // 50
    private final long mPerfectBeatDurationWith20P = (long) (mPerfectBeatDuration * 0.2f); // 100
    private final long mPerfectBeatDurationWith50P = (long) (mPerfectBeatDuration * 0.5f); // 250
    private final long mPerfectBeatDurationWith80P = (long) (mPerfectBeatDuration * 0.8f); // 400
    private final long mPerfectBeatDurationWith90P = (long) (mPerfectBeatDuration * 0.9f); // 450

    private final int mSpace = DimenUtil.dp2px(20); // 点赞总数视图和底部文案视图和中心的点之间的间距

    private int mCount; // 点赞总数
    private HeartView mCenterHeartView;
    private BottomTextView mBottomText;
    private Object mAnimationTag; // 动画标记，点赞开始和结束动画应该互斥
    /**
     * Created once in start(), then reused across start/stop cycles; laid out with its right edge
     * on the center line, next to the NumberView whose left edge is there.
     */
    private XView mViewX;

    public AnimMultiHeartView(@NonNull Context context) {
        this(context, null);
    }

    public AnimMultiHeartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimMultiHeartView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AnimMultiHeartView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }

    /**
     * Children are measured first so onLayout can read their measured sizes; this view's own size
     * comes from the default View handling of the given specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int w = getWidth();
        final int h = getHeight();

        final int centerX = w / 2;
        final int centerY = h / 2;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final int childW = child.getMeasuredWidth();
            final int childH = child.getMeasuredHeight();
            final int childCenterX = childW / 2;
            final int childCenterY = childH / 2;

            // The center heart and small hearts share the center box; a small heart's offset from
            // its tap point lives only in its translation, which its show() animates back to zero.
            if (child == mCenterHeartView || child instanceof SmallHeartView) {
                child.layout(centerX - childCenterX, centerY - childCenterY,
                        centerX + childCenterX, centerY + childCenterY);
            } else if (child == mViewX) {
                // The X and the numbers share a bottom line above the heart: with height 1000 px,
                // mSpace 40 px and heart height 120 px, the bottom is 500 - 40 - 60 = 400.
                int childBottom = centerY - mSpace;
                if (mCenterHeartView != null) {
                    childBottom -= mCenterHeartView.getHeight() / 2;
                }
                // Right edge at centerX, so the X ends exactly where the number begins.
                child.layout(centerX - childW + 0, childBottom - childH,
                        centerX + 0, childBottom);
            } else if (child instanceof NumberView) {
                int childBottom = centerY - mSpace;
                if (mCenterHeartView != null) {
                    childBottom -= mCenterHeartView.getHeight() / 2;
                }
                // Left edge at centerX, so a number with more digits grows only to the right.
                child.layout(centerX + 0, childBottom - childH,
                        centerX + 0 + childW, childBottom);
            } else if (child == mBottomText) {
                // The caption mirrors the top row, starting mSpace plus half the heart height
                // below center.
                int childTop = centerY + mSpace;
                if (mCenterHeartView != null) {
                    childTop += mCenterHeartView.getHeight() / 2;
                }
                child.layout(centerX - childCenterX, childTop, centerX + childCenterX, childTop + childH);
            } else {
                // Any other child is logged and left without a layout.
                Timber.e("unexpected child view %s", child);
            }
        }

        if (mCenterHeartView != null) {
            Timber.v("=-= mCenterHeartView:%s", mCenterHeartView);
        }
    }

    /**
     * Reuses a pooled view when one is available; init() is needed either way because a recycled
     * view keeps its last alpha and translation.
     */
    private SmallHeartView createSmallHeartView(Context context, float clickPositionTranslationX, float clickPositionTranslationY) {
        SmallHeartView smallHeartView = mSmallHeartViewPool.acquire();
        if (smallHeartView == null) {
            smallHeartView = new SmallHeartView(context);
        }
        smallHeartView.init(clickPositionTranslationX, clickPositionTranslationY);
        return smallHeartView;
    }

    /**
     * Same pooling as createSmallHeartView; init() rebuilds the digit drawables for the new
     * number.
     */
    private NumberView createNumberView(Context context, int number) {
        NumberView numberView = mNumberViewPool.acquire();
        if (numberView == null) {
            numberView = new NumberView(context);
        }
        numberView.init(number);
        return numberView;
    }

    /**
     * Counting starts from 0.
     */
    public void start(float clickPositionX, float clickPositionY) {
        start(0, clickPositionX, clickPositionY);
    }

    /**
     * Assigning the new tag first makes any running CountAnimation or pending StopAnimation abort
     * at its next isAbort() check. The three fixed children are created only once, in this order,
     * so small hearts inserted at index 0 draw beneath them and number views appended at the end
     * draw above.
     */
    public void start(int animationCountNumber, float clickPositionX, float clickPositionY) {
        mAnimationTag = new Object();

        final Context context = getContext();
        if (mViewX == null) {
            mViewX = new XView(context);
            addView(mViewX);
        }
        if (mBottomText == null) {
            mBottomText = new BottomTextView(context);
            addView(mBottomText);
        }
        if (mCenterHeartView == null) {
            mCenterHeartView = new HeartView(context);
            addView(mCenterHeartView);
        }

        new CountAnimation(mAnimationTag, animationCountNumber, clickPositionX, clickPositionY).start();
    }

    /**
     * The new tag ends the running CountAnimation. The return value is the outer count as of the
     * last beat: start(0, ...) followed by three beats shows 0, 1, 2 and returns 3.
     */
    public int stop() {
        mAnimationTag = new Object();
        new StopAnimation(mAnimationTag).start();
        return mCount;
    }

    /**
     * Runs one beat per run() and reposts itself every mPerfectBeatDuration until the outer tag
     * changes.
     */
    private class CountAnimation implements AbortSignal, Runnable {

        /**
         * Makes start() effective only once per instance.
         */
        private boolean mRunning;

        private final Object mAnimationTag;
        /**
         * The value the next beat will display.
         */
        private int mCount; // 当前点赞数
        private final float mX;
        private final float mY;

        private CountAnimation(Object animationTag, int initCount, float x, float y) {
            mAnimationTag = animationTag;
            mCount = initCount;
            mX = x;
            mY = y;
        }

        public void start() {
            if (mRunning) {
                return;
            }
            mRunning = true;

            // A start() or stop() issued after this object was created wins, and nothing is shown.
            if (isAbort()) {
                return;
            }

            // Publishes the initial count so a stop() before the first beat still returns it.
            AnimMultiHeartView.this.mCount = mCount;
            mViewX.show();
            mCenterHeartView.show();
            mBottomText.show();

            // The first beat is posted with no delay; later beats are rescheduled by run().
            Threads.postUi(this);
        }

        @Override
        public void run() {
            if (isAbort()) {
                return;
            }

            final Context context = getContext();
            // Converts the tap point into an offset from this view's center: with width 1080 and
            // tap x 900, the small heart starts 900 - 540 = 360 px right of center.
            float clickPositionTranslationX = mX - getWidth() / 2f;
            float clickPositionTranslationY = mY - getHeight() / 2f;
            SmallHeartView smallHeartView = createSmallHeartView(context, clickPositionTranslationX, clickPositionTranslationY);
            smallHeartView.show();

            // The number shown is the pre-increment count: with initCount 5, the first beat
            // displays 5 and leaves 6.
            NumberView numberView = createNumberView(context, mCount++);
            numberView.show();

            AnimMultiHeartView.this.mCount = mCount;
            // Reposting rather than looping gives one beat per 500 ms; the chain ends when the
            // next run() sees a changed tag.
            Threads.postUi(this, mPerfectBeatDuration);
        }

        @Override
        public boolean isAbort() {
            // Compares identities. Any later start() or stop() stores a new Object, so the tag
            // captured here no longer matches.
            return mAnimationTag != AnimMultiHeartView.this.mAnimationTag;
        }

    }

    /**
     * Waits one beat, then fades out the fixed children and the newest number.
     */
    private class StopAnimation implements AbortSignal, Runnable {

        private boolean mRunning;

        private final Object mAnimationTag;

        private StopAnimation(Object animationTag) {
            mAnimationTag = animationTag;
        }

        public void start() {
            if (mRunning) {
                return;
            }
            mRunning = true;

            if (isAbort()) {
                return;
            }

            // Because of the one-beat delay, a start() within 500 ms cancels this fade-out, since
            // run() will then see a different tag.
            Threads.postUi(this, mPerfectBeatDuration);
        }

        @Override
        public void run() {
            if (isAbort()) {
                return;
            }

            // Null checks let stop() run even when start() never created these views.
            if (mViewX != null) {
                mViewX.hide();
            }
            if (!mNumberViews.isEmpty()) {
                NumberView numberView = mNumberViews.get(0);
                // Slow (500 ms) fade, after which the view removes itself and returns to the pool.
                numberView.hide(false);
            }
            if (mCenterHeartView != null) {
                mCenterHeartView.hide();
            }
            if (mBottomText != null) {
                mBottomText.hide();
            }
        }

        @Override
        public boolean isAbort() {
            return mAnimationTag != AnimMultiHeartView.this.mAnimationTag;
        }

    }

    /**
     * Center heart drawn from a single image at a fixed 69 x 61 dp; it fades in, then pulses once
     * per beat.
     */
    private class HeartView extends View {

        private Object mAnimationTag; // 动画标记，各个动画应该互斥
        private final int mWidth = DimenUtil.dp2px(69);
        private final int mHeight = DimenUtil.dp2px(61);

        private Drawable mDrawable;

        public HeartView(Context context) {
            super(context);
            mDrawable = context.getDrawable(R.mipmap.ic_ugc_red_heart);

            // Starts invisible and enlarged so show() can fade it in while shrinking.
            setAlpha(0f);
            setScaleX(1.2f);
            setScaleY(1.2f);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the parent's specs and always takes its fixed size.
            super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The drawable fills the view; scaling is done by the view's own scale properties.
            mDrawable.setBounds(0, 0, getWidth(), getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            mDrawable.draw(canvas);
        }

        /**
         * A 450 ms fade-in while shrinking to 0.8, then hands off to the pulse loop.
         */
        public void show() {
            mAnimationTag = new Object();
            final Object animationTag = mAnimationTag;

            animate().alpha(1f).scaleX(0.8f).scaleY(0.8f)
                    .setDuration(mPerfectBeatDurationWith90P)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The chain stops here if hide() or a later show() replaced the tag
                            // before this animation ended.
                            if (mAnimationTag == animationTag) {
                                doRepeatScaleUpAnimation();
                            }
                        }
                    }).start();
        }

        /**
         * Together with doRepeatScaleUpAnimation this forms a loop: up to 1.2 in 100 ms, then down
         * to 0.8 in 400 ms, one 500 ms cycle per beat.
         */
        private void doRepeatScaleDownAnimation() { // scale-up -> scale-down
            mAnimationTag = new Object();
            final Object animationTag = mAnimationTag;

            animate().alpha(1f).scaleX(0.8f).scaleY(0.8f)
                    .setDuration(mPerfectBeatDurationWith80P)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mAnimationTag == animationTag) {
                                doRepeatScaleUpAnimation();
                            }
                        }
                    }).start();
        }

        private void doRepeatScaleUpAnimation() { // scale-down -> scale-up
            mAnimationTag = new Object();
            final Object animationTag = mAnimationTag;

            animate().alpha(1f).scaleX(1.2f).scaleY(1.2f)
                    .setDuration(mPerfectBeatDurationWith20P)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mAnimationTag == animationTag) {
                                doRepeatScaleDownAnimation();
                            }
                        }
                    }).start();
        }

        /**
         * The new tag is what ends the pulse loop: any listener still attached from it sees a
         * mismatch when this fade ends and does nothing.
         */
        public void hide() {
            mAnimationTag = new Object();

            animate().alpha(0f).scaleX(1.4f).scaleY(1.4f)
                    .setDuration(500).start();
        }

    }

    /**
     * Draws a count as a row of digit images, each 30 x 50 dp.
     */
    private class NumberView extends View {

        private Object mAnimationTag; // 动画标记，各个动画应该互斥
        private final int mCellWidth = DimenUtil.dp2px(30);
        private final int mCellHeight = DimenUtil.dp2px(50);

        /**
         * Indexes 0 to 9 are the digit images; index 10 is the plus image.
         */
        private final int[] mAllDrawableResIds = new int[]{R.mipmap.ic_num_0, R.mipmap.ic_num_1,
                R.mipmap.ic_num_2, R.mipmap.ic_num_3, R.mipmap.ic_num_4, R.mipmap.ic_num_5,
                R.mipmap.ic_num_6, R.mipmap.ic_num_7, R.mipmap.ic_num_8, R.mipmap.ic_num_9,
                R.mipmap.ic_num_plus};
        private final int mAnimationTranslationYMin = DimenUtil.dp2px(0);
        private final int mAnimationTranslationYMax = DimenUtil.dp2px(10);
        private List<Drawable> mDrawables;
        private int mNumber; // 显示的数字

        public NumberView(Context context) {
            super(context);
        }

        public void init(int number) {
            final Context context = getContext();

            mNumber = number;
            List<Integer> drawableResIds = new ArrayList<>();
            // Counts of 1000 or more are capped to the images for 999 followed by plus.
            if (mNumber >= 1000) {
                drawableResIds.add(mAllDrawableResIds[9]);
                drawableResIds.add(mAllDrawableResIds[9]);
                drawableResIds.add(mAllDrawableResIds[9]);
                drawableResIds.add(mAllDrawableResIds[10]);
            } else {
                // Negative numbers clamp to 0, and the do-while always yields at least one digit.
                // For 120, digits are inserted at the front as 0, then 2, then 1, giving [1, 2,
                // 0].
                int value = mNumber < 0 ? 0 : mNumber;
                do {
                    int restDigit = value % 10;
                    drawableResIds.add(0, mAllDrawableResIds[restDigit]);
                    value = value / 10;
                } while (value > 0);
            }

            mDrawables = new ArrayList<>(drawableResIds.size());
            for (int drawableResId : drawableResIds) {
                mDrawables.add(context.getDrawable(drawableResId));
            }

            // Resets to invisible and 10 dp low so show() can slide the number up.
            setAlpha(0f);
            setTranslationY(mAnimationTranslationYMax);
        }

        public void show() {
            // Refuses a view that is still attached, which guards against showing one pooled view
            // twice.
            if (getParent() != null) {
                Timber.e(new IllegalStateException("already add to parent"));
                return;
            }

            // Captured before insertion: this is the number being replaced.
            NumberView prevNumberView = mNumberViews.isEmpty() ? null : mNumberViews.get(0);

            // Uses the outer ViewGroup's addView; appending places the number above all other
            // children.
            addView(this);
            mNumberViews.add(0, this);

            mAnimationTag = new Object();
            final Object animationTag = mAnimationTag;

            // 如果有之前的 NumberView 先开始给它进行消失动画
            final NumberView previous = prevNumberView;
            // At 400 ms the previous number fades quickly. The check uses this view's tag, so if
            // this one is hidden first, the previous one is left to its own hide.
            Threads.postUi(() -> {
                if (mAnimationTag == animationTag) {
                    if (previous != null) {
                        previous.hide(true);
                    }
                }
            }, mPerfectBeatDurationWith80P);

            // 稍后开始出现动画
            Threads.postUi(() -> {
                // At 450 ms the new number fades in and slides up 10 dp over 100 ms. No listener
                // is set here, so one left by an earlier hide() on a recycled view can still fire,
                // but its tag check fails.
                if (mAnimationTag == animationTag) {
                    animate().alpha(1f).translationY(0f)
                            .setDuration(mPerfectBeatDurationWith20P)
                            .start();
                }
            }, mPerfectBeatDurationWith90P);

        }

        /**
         * fast gives 100 ms for a replaced number and 500 ms for the final number at stop.
         */
        private void hide(boolean fast) {
            mAnimationTag = new Object();
            final Object animationTag = mAnimationTag;

            animate().alpha(0f).translationY(mAnimationTranslationYMin)
                    .setDuration(fast ? mPerfectBeatDurationWith20P : mPerfectBeatDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Removal happens only if no newer action changed the tag while
                            // fading.
                            if (mAnimationTag == animationTag) {
                                removeSelf();
                            }
                        }
                    }).start();
        }

        /**
         * Detaches the view and returns it to the pool only when it was still listed in
         * mNumberViews.
         */
        private void removeSelf() {
            removeView(this);
            boolean mayNotRemove = mNumberViews.remove(this);
            if (!mayNotRemove) {
                Timber.e(new IllegalStateException("remove from mNumberViews fail"));
            } else {
                mNumberViewPool.release(this);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width grows with the digit count: three digits give 90 dp.
            super.onMeasure(MeasureSpec.makeMeasureSpec(mCellWidth * mDrawables.size(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            final int w = getWidth();
            final int h = getHeight();
            // Centers the digit row; because the parent lays the view out at exactly this measured
            // width, startX is normally 0.
            int startX = (w - mCellWidth * mDrawables.size()) / 2;
            for (Drawable drawable : mDrawables) {
                drawable.setBounds(startX, 0, startX + mCellWidth, mCellHeight);
                startX += mCellWidth;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Drawable drawable : mDrawables) {
                drawable.draw(canvas);
            }
        }

    }

    /**
     * One-line white caption with fixed text and size, shown below the heart.
     */
    private class BottomTextView extends AppCompatTextView {

        private Object mAnimationTag; // 动画标记，各个动画应该互斥
        private final int mAnimationTranslationYMax = DimenUtil.dp2px(10);

        public BottomTextView(Context context) {
            super(context);

            setIncludeFontPadding(false);
            setMaxLines(1);
            setSingleLine(true);
            setTextSize(18);
            setTextColor(Color.WHITE);
            setText("我对Ta超级喜欢");

            // Starts hidden, slightly enlarged and 10 dp low.
            setAlpha(0f);
            setScaleX(1.1f);
            setScaleY(1.1f);
            setTranslationY(mAnimationTranslationYMax);
        }

        /**
         * A 450 ms fade-in that settles to scale 1 and the rest position.
         */
        public void show() {
            mAnimationTag = new Object();
            animate().alpha(1f).scaleX(1f).scaleY(1f).translationY(0f)
                    .setDuration(mPerfectBeatDurationWith90P)
                    .start();
        }

        /**
         * Fades while growing to 1.2 and dropping 10 dp; the next show() animates back from these
         * values.
         */
        public void hide() {
            mAnimationTag = new Object();
            animate().alpha(0f).scaleX(1.2f).scaleY(1.2f).translationY(mAnimationTranslationYMax)
                    .setDuration(500)
                    .start();
        }

    }

    /**
     * Fixed 30 x 40 dp "x" image placed left of the count.
     */
    private class XView extends View {

        private Object mAnimationTag; // 动画标记，各个动画应该互斥
        private final int mWidth = DimenUtil.dp2px(30);
        private final int mHeight = DimenUtil.dp2px(40);
        private final int mAnimationTranslationYMax = DimenUtil.dp2px(10);

        private Drawable mDrawable;

        public XView(Context context) {
            super(context);
            mDrawable = context.getDrawable(R.mipmap.ic_num_x);

            setAlpha(0f);
            // Starts hidden and 10 dp low; show() slides it up into place.
            setTranslationY(mAnimationTranslationYMax);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            mDrawable.setBounds(0, 0, getWidth(), getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            mDrawable.draw(canvas);
        }

        public void show() {
            mAnimationTag = new Object();
            final Object animationTag = mAnimationTag;

            // Waits 450 ms, then appears over 100 ms with the same timing as a NumberView, so the
            // two appear together. The tag check skips this if hide() ran during the wait.
            Threads.postUi(() -> {
                if (mAnimationTag == animationTag) {
                    animate().alpha(1f).translationY(0f)
                            .setDuration(mPerfectBeatDurationWith20P)
                            .start();
                }
            }, mPerfectBeatDurationWith90P);
        }

        /**
         * After the 500 ms fade, the translation is reset to 10 dp so the next show() slides up
         * again; this is skipped if a show() replaced the tag meanwhile.
         */
        public void hide() {
            mAnimationTag = new Object();
            final Object animationTag = mAnimationTag;

            animate().alpha(0f)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mAnimationTag == animationTag) {
                                setAlpha(0f);
                                setTranslationY(mAnimationTranslationYMax);
                            }
                        }
                    }).start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
        }

    }

    /**
     * A 29 dp heart that flies from the tap point to the center, once per beat, and is then
     * recycled.
     */
    private class SmallHeartView extends View {

        private Object mAnimationTag; // 动画标记，各个动画应该互斥
        private final int mWidth = DimenUtil.dp2px(29);
        private final int mHeight = DimenUtil.dp2px(29);

        private Drawable mDrawable;

        private float mAnimationTranslationXMax; // 开始动画时相对于中心点的位置
        private float mAnimationTranslationYMax; // 开始动画时相对于中心点的位置

        private SmallHeartView(Context context) {
            super(context);

            mDrawable = context.getDrawable(R.mipmap.ic_like_heart_red);
        }

        /**
         * Needed for recycled views: alpha returns to 1 and translation is moved to the new tap
         * offset.
         */
        private void init(float clickPositionTranslationX, float clickPositionTranslationY) {
            mAnimationTranslationXMax = clickPositionTranslationX;
            mAnimationTranslationYMax = clickPositionTranslationY;

            setAlpha(1f);
            setTranslationX(mAnimationTranslationXMax);
            setTranslationY(mAnimationTranslationYMax);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            mDrawable.setBounds(0, 0, getWidth(), getHeight());
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            mDrawable.draw(canvas);
        }

        public void show() {
            if (getParent() != null) {
                Timber.e(new IllegalStateException("already add to parent"));
                return;
            }

            // Index 0 draws beneath every other child, including the center heart.
            addView(this, 0);
            mSmallHeartViews.add(0, this);

            mAnimationTag = new Object();
            final Object animationTag = mAnimationTag;

            // The 500 ms flight matches the beat; it ends at the center with alpha 0.8, and the
            // view is then removed at once without a fade.
            animate().alpha(0.8f).translationX(0f).translationY(0f)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mAnimationTag == animationTag) {
                                hide();
                            }
                        }
                    }).start();
        }

        /**
         * The new tag keeps the listener from acting again on this view.
         */
        private void hide() {
            mAnimationTag = new Object();
            removeSelf();
        }

        /**
         * Detaches the view and returns it to the pool; if it was missing from the list, this is
         * only logged.
         */
        private void removeSelf() {
            boolean mayNotRemove = mSmallHeartViews.remove(this);
            if (!mayNotRemove) {
                Timber.e(new IllegalStateException("remove from mSmallHeartViews fail"));
            }
            removeView(this);
            mSmallHeartViewPool.release(this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Always takes its fixed 29 x 29 dp size.
            super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
        }
    }

}
