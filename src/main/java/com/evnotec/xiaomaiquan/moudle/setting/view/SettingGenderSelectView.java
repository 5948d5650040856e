/*
 * A selectable gender tile. The gender attribute (BOY 0 by default, GIRL 1) sets the icon family
 * and the label once at inflation. setSelected forwards to showView, which restyles the rounded
 * container. Selected means no stroke, a fill that depends on gender, the selected icon and white
 * text. Unselected means stroke width 2, a CF2F4F5 fill, the unselected icon and C333333 text.
 */
package com.evnotec.xiaomaiquan.moudle.setting.view;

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

public class SettingGenderSelectView extends LinearLayout {


    private RoundLinearLayout gend_layout;
    private ImageView gender_image;
    private TextView gender_text;
    /**
     * Set only in initView; the switches compare against literals 0 and 1, which match BOY and
     * GIRL.
     */
    private int gender;
    public static final int BOY =0;
    public static final int GIRL =1;

    /**
     * Kept for the color lookups in showView.
     */
    private Context mContext;
    public SettingGenderSelectView(Context context) {
        super(context);
        initView(context,null);
    }

    public SettingGenderSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SettingGenderSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.setting_gender_select_layout,this);
        gend_layout = findViewById(R.id.gend_layout);
        gender_image = findViewById(R.id.gender_image);
        gender_text = findViewById(R.id.gender_text);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GenderSelectView);
        // Index 0 of the GenderSelectView styleable. Any value other than 0 or 1 matches no case,
        // so the icon and text from the layout stay.
        gender=typedArray.getInt(0,BOY);
        typedArray.recycle();
        // Only the unselected icon and label are set here; stroke, fill and text color come from
        // the layout until showView runs.
        switch (gender){
            case 0:
                gender_image.setImageResource(R.mipmap.icon_set_unselect_boy);
                gender_text.setText("男生");

                break;
            case 1:
                gender_image.setImageResource(R.mipmap.icon_set_unselect_girl);
                gender_text.setText("女生");
                break;
        }

    }

    /**
     * Overriding ties selection changes, from callers or a parent, to the restyling in showView.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        showView(selected);
    }


    /**
     * Public, so callers can restyle without changing the View's selected flag. For example, GIRL
     * with true gives no stroke, a CFE486C fill, the select_girl icon and white text.
     */
    public void showView(boolean selected){
        RoundViewDelegate delegate = gend_layout.getDelegate();
        if (selected){
            delegate.setStrokeWidth(0);
            switch (gender){
                case 0:

                    delegate.setBackgroundColor(ContextCompat.getColor(mContext,R.color.C55EAD6));
                    gender_image.setImageResource(R.mipmap.icon_set_select_boy);
                    break;
                case 1:
                    delegate.setBackgroundColor(ContextCompat.getColor(mContext,R.color.CFE486C));
                    gender_image.setImageResource(R.mipmap.icon_set_select_girl);
                    break;
            }
            gender_text.setTextColor(ContextCompat.getColor(mContext,R.color.white));
        }else {
            // Unlike the selected branch, the fill and text color here are the same for both
            // genders; only the icon differs.
            delegate.setStrokeWidth(2);
            switch (gender){
                case 0:
                    gender_image.setImageResource(R.mipmap.icon_set_unselect_boy);
                    break;
                case 1:

                    gender_image.setImageResource(R.mipmap.icon_set_unselect_girl);
                    break;
            }
            delegate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.CF2F4F5));
            gender_text.setTextColor(ContextCompat.getColor(mContext,R.color.C333333));
        }
    }
}
