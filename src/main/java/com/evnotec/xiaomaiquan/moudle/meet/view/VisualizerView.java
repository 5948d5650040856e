/*
 * Draws FFT data as two overlaid rows of bars. updateVisualizer reduces the first 160 bytes to
 * magnitudes from 0 to 127 and splits them into two halves of 80 that onDraw reads, then
 * invalidates the view. Nothing is drawn before the first update.
 */
package com.evnotec.xiaomaiquan.moudle.meet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class VisualizerView extends View {

    private byte[] mBytes;
    private byte[] oneBytes;
    private byte[] twoBytes;
    private Rect mRect = new Rect();

    private Paint mPaint = new Paint();
    private static final int LUMP_COUNT = 160;

    public VisualizerView(Context context) {
        super(context);

        init();
    }

    private void init() {
        mBytes = null;

        mPaint.setStrokeWidth(1f);
        mPaint.setAntiAlias(true);
    }

    /**
     * 将修改后的数组传给View，为了View中的onDraw()方法能调用
     */
    public void updateVisualizer(byte[] fft) {
        // fft must hold at least LUMP_COUNT bytes, because readyData indexes it up to 159.
        mBytes = readyData(fft);
        HandleDara();
        invalidate();
    }
    /**
     * 分拣数据
     */
    private void HandleDara() {
        oneBytes = new byte[mBytes.length / 2];
        twoBytes = new byte[mBytes.length / 2];
        for (int i = 0; i < mBytes.length / 2; i++) {
            oneBytes[i] = mBytes[i];
            // Bar i of the second row takes byte 80 + i, so both rows share the same x positions.
            twoBytes[i] = mBytes[mBytes.length / 2 + i];
        }
    }

    /**
     * 对获取的fft数组进行处理，使图形紧凑
     */
    private static byte[] readyData(byte[] fft) {
        byte[] newData = new byte[LUMP_COUNT];
        for (int i = 0; i < LUMP_COUNT; i++) {
            int abs = fft[i] < 0 ? fft[i] * -1 : fft[i];//取绝对值
            // For example, -128 has an absolute value of 128, which is cut to 127, while -5 and 5
            // both give 5.
            int num = 127 - abs >= 0 ? abs : 127;//大于127，数据无法显示，顾将大于127的数据均定为127
            newData[i] = (byte) num;
        }
        return newData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBytes == null) {
            return;
        }
        mRect.set(0, 0, getWidth(), getHeight());

        int height = getHeight();
        // With 80 bars, offset + 10 equals (width - 10) / 79. The last bar then starts at width -
        // 10, and its 10px width ends exactly at the right edge.
        float offset = (getWidth() - 10) * 1.0f / (oneBytes.length - 1) - 10;//偏移量，每根竖线沿水平轴所隔的距离
        for (int i = 0; i < oneBytes.length; i++) {

            float baseX = i * (offset + 10);//相邻竖线间隔
            // A value of 127 gives a baseY equal to height, which is a zero-height bar. A value of
            // 0 gives a baseY of 0, which is a full-height bar.
            float baseY = height - height * 1.0f / 127 * (127 - oneBytes[i]);//竖线线头Y坐标
            RectF oneRectF = new RectF(baseX, baseY, baseX + 10, height);//竖线朝上方排列构建矩形
            mPaint.setColor(Color.parseColor("#66ffffff"));//画笔颜色
            canvas.drawRect(oneRectF, mPaint);//画矩形(竖线)

            baseY = height - height * 1.0f / 127 * (127 - twoBytes[i]);//竖线线头Y坐标
            RectF twoRectF = new RectF(baseX, baseY, baseX + 10, height);//竖线朝上方排列构建矩形
            // The second row is painted over the first at the same x, so the first row shows only
            // where it reaches higher.
            mPaint.setColor(Color.parseColor("#ffffffff"));
            canvas.drawRect(twoRectF, mPaint);//画矩形(竖线)
        }
    }
}
