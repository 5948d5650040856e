/*
 * A selectable gender tile whose gender is fixed once at inflation from an XML attribute. The
 * constructors read that value, set the unselected icon and label, and the standard setSelected
 * call then redraws the tile through showView. The stroke width, fill, icon and text color switch
 * between a filled selected look and an outlined unselected look.
 */
package com.evnotec.xiaomaiquan.moudle.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.roundview.RoundLinearLayout;
import com.evnotec.xiaomaiquan.widget.roundview.RoundViewDelegate;

/**
 * 性别选择view
 */
public class GenderSelectView extends LinearLayout {
    private RoundLinearLayout gend_layout;
    private ImageView gender_image;
    private TextView gender_text;
    private Context mContext;

    /**
     * These two values match the integer read from the styleable attribute; any other value
     * matches no case, so the icon and label stay as the layout defines them.
     */
    public static final int BOY = 0;
    public static final int GIRL = 1;

    private int gender;

    public GenderSelectView(Context context) {
        super(context);
        initView(context, null);
    }

    public GenderSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public GenderSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.gender_select_layout, this);
        gend_layout = findViewById(R.id.gend_layout);
        gender_image = findViewById(R.id.gender_image);
        gender_text = findViewById(R.id.gender_text);
        // Index 0 of the GenderSelectView styleable is read with BOY as the default, so a view
        // created in code with null attrs is a boy tile. The array is recycled right after the
        // read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GenderSelectView);
        gender = typedArray.getInt(0, BOY);
        typedArray.recycle();
        switch (gender) {
            case BOY:
                gender_image.setImageResource(R.mipmap.boy_unselect);
                gender_text.setText("男生");
                break;
            case GIRL:
                gender_image.setImageResource(R.mipmap.girl_unselect);
                gender_text.setText("女生");
                break;
        }

    }

    /**
     * Overriding setSelected lets the usual selection call also restyle the tile; super runs first
     * so the view's selected state is stored before drawing.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        showView(selected);
    }

    /**
     * When selected, the stroke is removed, the fill is the gender's color and the text is white.
     * Otherwise the stroke is 2.0F, the fill is white and the text is grey. For a gender outside
     * BOY and GIRL, the icon is left as it is, and a selected tile also keeps its previous fill.
     */
    public void showView(boolean selected) {
        RoundViewDelegate delegate = gend_layout.getDelegate();
        if (selected) {
            delegate.setStrokeWidth(0.0F);
            switch (gender) {
                case BOY:
                    delegate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.C55EAD6));
                    gender_image.setImageResource(R.mipmap.boy_select);
                    break;
                case GIRL:
                    delegate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.CFE486C));
                    gender_image.setImageResource(R.mipmap.girl_select);
                    break;
            }
            gender_text.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            delegate.setStrokeWidth(2.0F);
            switch (gender) {
                case BOY:
                    gender_image.setImageResource(R.mipmap.boy_unselect);
                    break;
                case GIRL:
                    gender_image.setImageResource(R.mipmap.girl_unselect);
                    break;
            }
            delegate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            gender_text.setTextColor(ContextCompat.getColor(mContext, R.color.CCCCCCC));
        }
    }
}
