/*
 * Draws text with an outline by keeping a hidden inner TextView whose paint strokes the glyphs,
 * then drawing it under this view's own filled text. The outline colour and width come from the
 * view's styleable attributes in init. onMeasure copies the current text into the inner view, and
 * each measure, layout and draw pass is forwarded to it so both views share the same size and
 * position.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.evnotec.xiaomaiquan.R;

public class StrokeTextView extends AppCompatTextView {
    /**
     * Never attached to a view tree, so this view must drive its measure, layout and draw by hand.
     * It is created before init runs because init configures it.
     */
    private TextView borderText = null;   //用于描边的TextView

    public StrokeTextView(Context context){
        super(context);
        borderText = new TextView(context);
        init(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        borderText = new TextView(context,attrs);
        init(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        borderText = new TextView(context, attrs, defStyle);
        // The soft shadow is set only in the three-argument constructor; views built from XML
        // through the two-argument constructor get no shadow.
        borderText.setShadowLayer(3, 0, 0, Color.parseColor("#52ecfffd"));
        init(context, attrs);
    }

    //获取描边的属性，如描边颜色、描边宽度。
    public void init(Context context, AttributeSet attrs){
        // With null attrs, as from the one-argument constructor, both reads below return their
        // defaults of 0, so the outline is transparent and zero width.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        // Index 0 of the styleable is read as the outline colour and index 1 as its width in
        // pixels.
        int mStrokeTextColor = a.getColor(0, 0);
        float mStrokeWidth = a.getDimension(1, 0);
        a.recycle();
        borderText.setTextColor(mStrokeTextColor );//描边颜色
        // Gravity is copied only once, so a later setGravity on this view is not passed on to the
        // outline.
        borderText.setGravity(this.getGravity());

        //为描边的TextView设置描边属性
        TextPaint paint = borderText.getPaint();
        paint.setStrokeWidth(mStrokeWidth);
        // STROKE makes this paint trace only the glyph edges, with the stroke width above.
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        borderText.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence txt = borderText.getText();
        // Syncing the text before measuring keeps both views wrapping and sizing the same string.
        if (txt == null || !txt.equals(getText())) {
            borderText.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        borderText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first so the filled text painted by super covers the inner half of
        // the stroke and only the outer edge stays visible.
        borderText.draw(canvas);
        super.onDraw(canvas);
    }
}
