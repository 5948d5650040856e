/*
 * Text button whose background reflects one boolean, read from its styleable attributes at
 * construction and changeable later through setCanNext. The flag only selects between two
 * drawables and is exposed through getCanNext.
 */
package com.evnotec.xiaomaiquan.moudle.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.evnotec.xiaomaiquan.R;

public class NextTextBtView extends AppCompatTextView {

    public NextTextBtView(Context context) {
        super(context);
        initView(null);
    }

    public NextTextBtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public NextTextBtView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public void initView(AttributeSet attrs) {
        TypedArray typedArray  =getContext().obtainStyledAttributes(attrs, R.styleable.NextTextBtView);
        // Index 0 is the first attribute declared in R.styleable.NextTextBtView, with false used
        // when it is unset.
        boolean b = typedArray.getBoolean(0, false);
        typedArray.recycle();
        setCanNext(b);
    }


    /**
     * Changes only the background; enabled state and click handling are untouched, so callers that
     * need to block a tap check getCanNext.
     */
    public void setCanNext(boolean canNext) {
        this.canNext = canNext;
        if (canNext) {
            setBackgroundResource(R.drawable.bg_login_text);
        } else {
            setBackgroundResource(R.drawable.bg_login_no_text);
        }
    }

    private boolean canNext;
    public boolean getCanNext() {
        return canNext;
    }
}
