/*
 * Adjusts a TextView's measured height: when the height spec is AT_MOST, the measured height is
 * reduced by the font's descent so the view ends near the text baseline, and under other modes the
 * normal measurement stands.
 */
package com.evnotec.xiaomaiquan.moudle.mainpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint.FontMetricsInt;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class BaselineTextView extends TextView {
    public BaselineTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (heightMode == MeasureSpec.AT_MOST) {
            FontMetricsInt fontMetricsInt = getPaint().getFontMetricsInt();
            int descent = fontMetricsInt.descent;
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - descent);
        }
    }
}
