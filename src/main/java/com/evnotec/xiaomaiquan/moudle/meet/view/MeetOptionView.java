/*
 * Renders one selectable gender card: an inflated layout with a rounded container, an icon and a
 * label. Its look is fixed by a gender attribute that is read once at construction. Calling
 * setSelected restyles the card between two states. The selected state is filled, borderless and
 * gender-colored, with the selected icon and white text. The other state is bordered and neutral,
 * with the unselected icon and dark text. MeetOptionDialog uses two of these cards as its boy and
 * girl buttons.
 */
package com.evnotec.xiaomaiquan.moudle.meet.view;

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

public class MeetOptionView extends LinearLayout {
    public static final int BOY = 0;
    public static final int GIRL = 1;

    private Context mContext;
    private ImageView gender_image;
    private TextView gender_text;
    private RoundLinearLayout gend_layout;
    /**
     * Holds BOY or GIRL. Any other value leaves the icon and label unset and skips the
     * gender-specific styling.
     */
    private int gender;

    public MeetOptionView(Context context) {
        super(context);
        initView(context,null);
    }

    public MeetOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public MeetOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    private void  initView(Context context, AttributeSet attrs) {
        // Kept for the color lookups in showView.
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.view_meet_option_layout,this);

        gend_layout = findViewById(R.id.gend_layout);
        gender_image = findViewById(R.id.gender_image);
        gender_text = findViewById(R.id.gender_text);

        // With null attrs, as passed by the one-argument constructor, the array holds no values
        // and gender falls back to BOY.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.GenderSelectView);
        // Index 0 is the first attribute of the GenderSelectView styleable.
        gender = typedArray.getInt(0, BOY);
        // The array must be recycled after reading. Gender is cached here, so later restyling
        // needs no attributes.
        typedArray.recycle();
        switch (gender) {
            case BOY:
                gender_image.setImageResource(R.mipmap.icon_set_unselect_boy);
                gender_text.setText("男生");
                break;
            case GIRL:
                gender_image.setImageResource(R.mipmap.icon_set_unselect_girl);
                gender_text.setText("女生");
                break;
            default:
                break;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Calls super first so the framework's selected state stays in step with the custom
        // styling.
        super.setSelected(selected);
        showView(selected);
    }

    /**
     * Because this method is public, it can restyle the card without touching the framework's
     * selected state. setSelected calls it after updating that state.
     */
    public void showView(boolean selected){
        RoundViewDelegate roundViewDelegate = gend_layout.getDelegate();
        if (selected) {
            // A zero stroke removes the border that the unselected branch draws with width 2.
            roundViewDelegate.setStrokeWidth(0);
            switch (gender) {
                case BOY:
                    roundViewDelegate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.C55EAD6));
                    gender_image.setImageResource(R.mipmap.icon_set_select_boy);
                    break;
                case GIRL:
                    roundViewDelegate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.CFE486C));
                    gender_image.setImageResource(R.mipmap.icon_set_select_girl);
                    break;
                default:
                    break;
            }
            gender_text.setTextColor(ContextCompat.getColor(mContext,R.color.white));
        } else {
            roundViewDelegate.setStrokeWidth(2);
            switch (gender) {
                case BOY:
                    gender_image.setImageResource(R.mipmap.icon_set_unselect_boy);
                    break;
                case GIRL:
                    gender_image.setImageResource(R.mipmap.icon_set_unselect_girl);
                    break;
                default:
                    break;
            }
            roundViewDelegate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.CF2F4F5));
            gender_text.setTextColor(ContextCompat.getColor(mContext,R.color.C333333));
        }
    }
}
