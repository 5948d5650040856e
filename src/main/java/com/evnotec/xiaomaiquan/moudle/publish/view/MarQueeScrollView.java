/*
 * Scrolls one line of text sideways like a ticker: the view adds a TextView as its only child and
 * posts itself as a Runnable that moves that TextView's content one pixel per tick. The text
 * width, measured on the next draw, marks the end of a pass, after which the content jumps back so
 * it comes in again from the right. Each return to offset zero pauses for one second and counts
 * one finished loop. startScrollShow begins the loop and stopScroll ends it.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.utils.DensityUtils;

public class MarQueeScrollView extends HorizontalScrollView implements Runnable {

    public static final int MODLE_NORMAL = 1;
    public static final int MODLE_FOREVER = 2;

    // 滚动的次数
    private int circleTimes = 100;

    private int hasCircled = 0;

    // 滚动的控件
    private TextView textView;

    private View parentView;

    /**
     * Horizontal offset of the TextView's content in pixels; it goes negative after each wrap.
     */
    private int currentScrollPos = 0;

    // 滚动速度
    private int circleSpeed = 10;

    // 获取的文本的宽度
    private int textWidth = 0;

    // 文本是否被测量过
    private boolean isMeasured = false;

    // 滚动是否停止
    private boolean flag = false;

    /**
     * Set during the one-second pause at offset zero so that start() posts no tick until the
     * delayed callback clears it.
     */
    private boolean pauseFlag = false;

    private int ScrollModle = MODLE_NORMAL;

    private String textString;

    public MarQueeScrollView(Context context) {
        super(context);
        initView(context, null);
    }

    public MarQueeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MarQueeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setHorizontalScrollBarEnabled(false);
        removeCallbacks(this);
        textView = new TextView(getContext());
        LayoutParams params  = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        textView.setMaxLines(1);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(textView, params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is measured here rather than in setTextString; setTextString and setVisibility
        // clear isMeasured so that the next draw measures again.
        if (!isMeasured) {
            measureTextWidth();
            isMeasured = true;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        flag = false;
        isMeasured = false;
        hasCircled = 0;
        super.setVisibility(visibility);
    }

    /**
     * 实现run方法
     */
    @Override
    public void run() {
        // Example: with text 300 px wide and the default 10 ms speed, the offset reaches 300 after
        // about 3 s, jumps to minus 80 dp, then climbs back to 0, where the loop pauses.
        currentScrollPos++;
        textView.scrollTo(currentScrollPos, 0);
        if (currentScrollPos >= textWidth) {
            // A negative offset shifts the text right, leaving an 80 dp gap before it scrolls into
            // view again.
            currentScrollPos = -DensityUtils.dp2px(getContext(), 80);
        }
        if (currentScrollPos == 0) {
            // The check runs before hasCircled++, so with circleTimes 100 the loop stops on the
            // 101st return to zero; MODLE_FOREVER never sets flag here.
            if (ScrollModle == MODLE_NORMAL && hasCircled >= circleTimes) {
                flag = true;
            }
            pauseFlag = true;
            hasCircled++;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    pauseFlag = false;
                    start();
                }
            }, 1*1000);
        }
        // While pauseFlag is set this call posts nothing, and the delayed runnable above restarts
        // the loop.
        start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This and onTouchEvent consume no touches, so the text moves only through run().
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    // 未停止且未暂停时继续滚动
    private void start() {
        if (!flag && !pauseFlag) {
            postDelayed(this, circleSpeed);
        }
    }

    // 获取测量文本的长度（即滚动多远）
    private void measureTextWidth() {
        Paint paint = textView.getPaint();
        String text = textView.getText().toString();
        if (text == null)
            textWidth = 0;
        textWidth = (int) paint.measureText(text);
    }

    /**
     * 设置滚动次数
     */
    public void setCircleTimes(int n) {
        this.circleTimes = n;
    }

    /**
     * 设置速度
     */
    public void setSpeed(int s) {
        this.circleSpeed = s;
    }

    /**
     * 启动开始
     */
    public void startScrollShow() {
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
        // Pending ticks are removed first so that repeated calls do not run two loops at once;
        // currentScrollPos is kept, so scrolling resumes from the last offset.
        removeCallbacks(this);
        flag = false;
        hasCircled = 0;
        post(this);
    }

    public void stopScroll() {
        removeCallbacks(this);
        flag = true;
        currentScrollPos = 0;
        textView.scrollTo(currentScrollPos, 0);
    }

    public void setTextString(String textString) {
        this.textString = textString;
        textView.setText(textString);
        isMeasured = false;
    }

    public void setScrollModle(int modle) {
        ScrollModle = modle;
    }

}
