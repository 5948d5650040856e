/*
 * A settings label row with a left icon and a left title taken from styled attributes, plus
 * right-side text that code supplies through setRightText. Without an icon attribute the row falls
 * back to icon_account_safe.
 */
package com.evnotec.xiaomaiquan.moudle.setting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.utils.TextDrawableUtil;

public class SetLabView extends LinearLayout {

    private ImageView left_Image;
    private TextView left_title;
    private TextView right_text;
    private String leftTitleString;
    private int leftDrawable;
    public SetLabView(Context context) {
        super(context);
        initView(context,null);
    }

    public SetLabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SetLabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
    private void initView(Context context, AttributeSet attrs) {
        // attachToRoot true adds the layout's children directly into this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.set_lab_view_layout,this,true);
        left_Image = findViewById(R.id.left_Image);
        left_title = findViewById(R.id.left_title);
        right_text = findViewById(R.id.right_text);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SetLabView);

        // Index 1 is the title and index 0 the icon, as positions in the SetLabView styleable
        // array; a missing title gives null, which the TextView shows as empty.
        leftTitleString = typedArray.getString(1);
        leftDrawable = typedArray.getResourceId(0,R.mipmap.icon_account_safe);
        left_Image.setImageResource(leftDrawable);
        left_title.setText(leftTitleString);
        typedArray.recycle();

    }

    /**
     * Every call sets the text and then also runs TextDrawableUtil.clearDrawable on the same
     * right-side view.
     */
    public void setRightText(String str){
        right_text.setText(str);
        TextDrawableUtil.clearDrawable(right_text);

    }
}
