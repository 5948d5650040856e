/*
 * Draws a centred playback time in m:ss form, with vertical level bars on both sides whose count
 * follows a voice level that then fades out. setTime updates the text only when the whole second
 * changes. setVoiceIndicatorProgress sets the level and starts a 3 s animation that decays it to
 * zero. Both request a redraw through postInvalidate. onLayout fixes the text rectangle and the
 * bar top that onDraw uses, and the animator is cancelled when the view is detached. Sizes and
 * colours can be overridden through styled attributes.
 */
package com.evnotec.xiaomaiquan.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.FloatRange;

import com.idonans.lang.util.DimenUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;

import java.text.DecimalFormat;

import timber.log.Timber;

public class VoicePlayTimeView extends View {
    private static final boolean DEBUG = Debug.isDebugWidget();

    private int mTextColor = 0xff999999;
    private Paint mTextPaint;
    private int mTextSize = DimenUtil.sp2px(16);
    private int mTextAreaWidth = DimenUtil.dp2px(66);
    /**
     * Half of the default 66dp text area, computed when the field is initialised and used in
     * onLayout to centre the area horizontally.
     */
    private int mTextAreaWidthHalf = (int) (mTextAreaWidth / 2f);

    private int mVoiceIndicatorHeight = DimenUtil.dp2px(14);
    private int mVoiceIndicatorWidth = DimenUtil.dp2px(3);
    private int mVoiceIndicatorSpace = DimenUtil.dp2px(4);
    private int mVoiceIndicatorColor = 0xfffe5a7a;
    private Paint mVoiceIndicatorPaint;
    private int mVoiceIndicatorTop;

    /**
     * 取值 [0, 1]
     */
    private float mVoiceIndicatorProgress;
    /**
     * Guards the progress value and the current animator together, so a new progress call cancels
     * the running animation before replacing it.
     */
    private final Object mVoiceIndicatorProgressLock = new Object();

    private RectF mTextArea = new RectF();

    /**
     * Minutes are not padded, while seconds are padded to two digits, e.g. 65 s gives 1:05.
     */
    private DecimalFormat mTimeMFormat = new DecimalFormat("0");
    private DecimalFormat mTimeSFormat = new DecimalFormat("00");
    private long mTimeS;
    /**
     * Shown before the first setTime call. It equals what 0 seconds would format to, which matters
     * because mTimeS also starts at 0, so setTime ignores any time within the first second.
     */
    private String mFormatTime = "0:00";

    public VoicePlayTimeView(Context context) {
        this(context, null);
    }

    public VoicePlayTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoicePlayTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Each read falls back to the field's current default when the attribute is absent, and
        // the array is recycled straight after reading.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VoicePlayTimeView, defStyleAttr, defStyleRes);
        mTextColor = ta.getColor(1, mTextColor);
        mTextSize = ta.getDimensionPixelSize(0, mTextSize);

        mVoiceIndicatorWidth = ta.getDimensionPixelSize(5, mVoiceIndicatorWidth);
        mVoiceIndicatorHeight = ta.getDimensionPixelSize(3, mVoiceIndicatorHeight);
        mVoiceIndicatorSpace = ta.getDimensionPixelSize(4, mVoiceIndicatorSpace);
        mVoiceIndicatorColor = ta.getColor(2, mVoiceIndicatorColor);
        ta.recycle();

        mTextPaint = new Paint();
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);

        mVoiceIndicatorPaint = new Paint();
        mVoiceIndicatorPaint.setColor(mVoiceIndicatorColor);
        // The stroke width makes each bar that drawLine draws as thick as mVoiceIndicatorWidth.
        mVoiceIndicatorPaint.setStrokeWidth(mVoiceIndicatorWidth);
        mVoiceIndicatorPaint.setAntiAlias(true);
        mVoiceIndicatorPaint.setDither(true);
    }

    /**
     * Milliseconds are truncated to whole seconds: 125400 ms becomes 125 s, which is 2 minutes and
     * 5 seconds and formats as 2:05. A call within the same second returns early, with no
     * reformatting and no redraw.
     */
    public void setTime(long time_ms) {
        long timeS = time_ms / 1000;
        if (mTimeS == timeS) {
            return;
        }
        mTimeS = timeS;

        long m = timeS / 60;
        long s = timeS % 60;
        mFormatTime = mTimeMFormat.format(m) + ":" + mTimeSFormat.format(s);
        postInvalidate();
    }

    public void setVoiceIndicatorColor(int voiceIndicatorColor) {
        if (mVoiceIndicatorColor != voiceIndicatorColor) {
            mVoiceIndicatorColor = voiceIndicatorColor;
            mVoiceIndicatorPaint.setColor(mVoiceIndicatorColor);
            postInvalidate();
        }
    }

    /**
     * Any running decay is cancelled first. A positive value starts a 3000 ms animation from that
     * value down to 0; zero hides the bars and starts no animator.
     */
    public void setVoiceIndicatorProgress(@FloatRange(from = 0, to = 1) float voiceIndicatorProgress) {
        synchronized (mVoiceIndicatorProgressLock) {
            clearVoiceAnimator();
            mVoiceIndicatorProgress = voiceIndicatorProgress;

            if (mVoiceIndicatorProgress > 0) {
                ValueAnimator animator = ValueAnimator.ofFloat(mVoiceIndicatorProgress, 0);
                animator.setDuration(3000);
                animator.addUpdateListener(animation -> {
                    // An animator that is no longer the current one cancels itself on its next
                    // frame, so a replaced or cleared animation cannot overwrite newer progress.
                    if (mVoiceAnimator != animator) {
                        animator.cancel();
                        return;
                    }
                    mVoiceIndicatorProgress = (float) animation.getAnimatedValue();
                    postInvalidate();
                });
                mVoiceAnimator = animator;
                mVoiceAnimator.start();
            }
            postInvalidate();
        }
    }

    private Animator mVoiceAnimator;

    /**
     * The field is nulled before cancel, so any frame callback that still arrives sees the
     * animator as stale and leaves the progress alone.
     */
    private void clearVoiceAnimator() {
        synchronized (mVoiceIndicatorProgressLock) {
            if (mVoiceAnimator != null) {
                Animator old = mVoiceAnimator;
                mVoiceAnimator = null;
                old.cancel();
            }
        }
    }

    /**
     * Stops the decay when the view leaves the window, so it does not keep posting redraws for a
     * detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearVoiceAnimator();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The text area is a fixed-width column centred horizontally and spanning the full height.
        // The bars are centred vertically: a 40 px tall view with 14 px bars gets a bar top of 13.
        float x = getWidth() / 2f - mTextAreaWidthHalf;
        mTextArea.set(x, 0, x + mTextAreaWidth, getHeight());
        mVoiceIndicatorTop = (int) ((getHeight() - mVoiceIndicatorHeight) / 2f);

        if (DEBUG) {
            Timber.v("onLayout changed:%s, [%s,%s,%s,%s], mTextArea:%s, mVoiceIndicatorTop:%s", changed, left, top, right, bottom, mTextArea, mVoiceIndicatorTop);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (DEBUG) {
            Timber.v("onDraw mFormatTime:%s, mVoiceIndicatorProgress:%s", mFormatTime, mVoiceIndicatorProgress);
        }
        if (mFormatTime != null) {
            ViewUtil.drawText(canvas, mFormatTime, mTextPaint, mTextArea, Gravity.CENTER);
        }

        // Progress maps to at most 10 bar pairs and is truncated: 0.55 gives 5 pairs, and anything
        // below 0.1 draws none. The first pair sits on the text area's edges, and each later pair
        // is mVoiceIndicatorSpace farther out on both sides.
        if (mVoiceIndicatorProgress > 0) {
            int maxIndicatorCount = 10;
            int voiceCount = (int) (mVoiceIndicatorProgress * maxIndicatorCount);
            float y1 = mVoiceIndicatorTop;
            float y2 = mVoiceIndicatorTop + mVoiceIndicatorHeight;
            for (int i = 0; i < voiceCount; i++) {
                float x = mTextArea.left - mVoiceIndicatorSpace * i;
                canvas.drawLine(x, y1, x, y2, mVoiceIndicatorPaint);

                x = mTextArea.right + mVoiceIndicatorSpace * i;
                canvas.drawLine(x, y1, x, y2, mVoiceIndicatorPaint);
            }
        }
    }

}
