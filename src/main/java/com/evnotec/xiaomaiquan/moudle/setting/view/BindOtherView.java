/*
 * A settings row showing an icon, a title, a content line and a round action button whose label
 * and colors switch between a bound and an unbound state. Each constructor inflates the layout,
 * reads the styled attributes into fields and then calls initData to apply them. A click on the
 * button passes the current isBind and bindType and this view to the registered OnBindListener.
 * The click does not change isBind itself; the caller does that later through setBind, which
 * restyles the button.
 */
package com.evnotec.xiaomaiquan.moudle.setting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.widget.roundview.RoundTextView;
import com.evnotec.xiaomaiquan.widget.roundview.RoundViewDelegate;

public class BindOtherView extends LinearLayout {
    /**
     * Values of the bindType attribute, matched in initData to pick an icon and a fixed title; the
     * default of -1 matches none of them.
     */
    public static final int BIND_QQ =1;
    public static final int BIND_WEIXN =2;
    public static final int BIND_SINA =3;
    private String titleString;
    private String contentString;
    private Drawable titleDrawable;
    private ImageView titleImage;
    private TextView titleText;
    private TextView contentText;
    private RoundTextView typeText;
    private boolean isBind;
    private int bindType;
    public BindOtherView(Context context) {
        super(context);
        initView(context,null);
    }

    public BindOtherView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BindOtherView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
    /**
     * Shared by all constructors; attrs is null for the code-only one, so the typed-array defaults
     * apply (null strings, false, -1).
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_bind_other_layout,this);
        titleImage = findViewById(R.id.titleImage);
        titleText = findViewById(R.id.titleText);
        contentText = findViewById(R.id.contentText);
        typeText = findViewById(R.id.typeText);
        // The numeric arguments are positions in the generated BindOtherView styleable array, so
        // they shift if the attributes declared there change.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BindOtherView);
        titleString = typedArray.getString(3);
        contentString = typedArray.getString(1);
        isBind = typedArray.getBoolean(2,false);
        bindType = typedArray.getInt(0,-1);
        titleDrawable = typedArray.getDrawable(4);
        typedArray.recycle();
        // Must run after the attributes are read, because initData and setBindView style the views
        // from these fields.
        initData();
        typeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after inflation still receives
                // clicks; with none set, a click does nothing.
                if (onBindListener != null) onBindListener.onBind(isBind, bindType, BindOtherView.this);
            }
        });
    }

    /**
     * Title and content from attributes are applied only when non-empty; otherwise the layout's
     * text stays. For types 1 to 3 the switch then replaces both the icon and the title, so the
     * title attribute has no visible effect for them.
     */
    private void initData() {
        if (!TextUtils.isEmpty(titleString)){
            titleText.setText(titleString);
        }
        if (!TextUtils.isEmpty(contentString)){
            contentText.setText(contentString);
        }
        setBindView();
        switch (bindType){
            case BIND_QQ:
                titleImage.setImageResource(R.mipmap.icon_set_qq);
                titleText.setText("QQ");
                break;
            case BIND_WEIXN:
                titleImage.setImageResource(R.mipmap.icon_set_wx);
                titleText.setText("微信");
                break;
            case BIND_SINA:
                titleImage.setImageResource(R.mipmap.icon_set_sina);
                titleText.setText("微博");
                break;
        }
    }

    /**
     * The two states swap colors: bound has stroke width 2, a transparent fill and C333333 text;
     * unbound has no stroke, a C333333 fill and white text.
     */
    private void setBindView() {
        RoundViewDelegate delegate = typeText.getDelegate();
        if (isBind) {
            delegate.setStrokeWidth(2);
            typeText.setText("解绑");
            typeText.setTextColor(ContextCompat.getColor(getContext(),R.color.C333333));
            delegate.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        } else {
            delegate.setStrokeWidth(0);
            typeText.setText("绑定");
            typeText.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
            delegate.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.C333333));
        }
    }
    public int getBindType() {
        return bindType;
    }

    /**
     * Always makes the content line visible. Null or empty input blanks it; otherwise a fixed
     * prefix is added, so "abc" shows as "已绑定 abc".
     */
    public void setContentText(String content){
        ViewUtils.showView(contentText);
        if (TextUtils.isEmpty(content)){
            contentText.setText("");
        }else {
            contentText.setText("已绑定 " + content);
        }
    }
    /**
     * Restyles only the button; the content line is left as it was.
     */
    public void setBind(boolean isBind){
        this.isBind = isBind;
        setBindView();
    }
    private OnBindListener onBindListener;
    public void setOnBindListener(OnBindListener onBindListener){
        this.onBindListener=onBindListener;
    }

    public interface OnBindListener {
        void onBind(boolean isBind, int type, BindOtherView bindOtherView);
    }
}
