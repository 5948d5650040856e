/*
 * A compound phone-number input: it inflates a rounded frame holding an EditText and a clear
 * button, and changes the frame's stroke color with focus. It exposes the text and the child views
 * so hosts can read the number and attach their own watchers; it does no validation itself.
 */
package com.evnotec.xiaomaiquan.moudle.login.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.roundview.RoundLinearLayout;
import com.evnotec.xiaomaiquan.widget.roundview.RoundViewDelegate;

/**
 * 输入手机号view
 */
public class EtPhoneView extends LinearLayout {

    private RoundLinearLayout phone_layout;

    private EditText et_phone;

    private ImageButton phoneClear;

    public EtPhoneView(Context context) {
        super(context);
        initView(context, null);
    }

    public EtPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * The frame gets a dark stroke while the phone input has focus and a light one otherwise.
     */
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            RoundViewDelegate roundViewDelegate = phone_layout.getDelegate();
            if (hasFocus) {
                roundViewDelegate.setStrokeColorResource(R.color.C333333);
            } else {
                roundViewDelegate.setStrokeColorResource(R.color.CF0F0F0);
            }
        }
    };


    /**
     * The layout is inflated into this view first, because initListener needs et_phone and
     * phoneClear to be found already.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.et_phone_view_layout, this);
        phone_layout = findViewById(R.id.phone_layout);
        et_phone = findViewById(R.id.et_phone);
        phoneClear = findViewById(R.id.phoneClear);
        initListener();

    }


    private void initListener() {
        et_phone.setOnFocusChangeListener(focusChangeListener);
        phoneClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the Editable in place fires any watchers added through
                // setTextChangedListener, so hosts see the empty text.
                et_phone.getText().clear();
            }
        });
    }

    public void setPhoneText(String phone) {
        et_phone.setText(phone);
    }

    public RoundLinearLayout getPhone_layout() {
        return phone_layout;
    }

    public EditText getEt_phone() {
        return et_phone;
    }

    public ImageButton getPhoneClear() {
        return phoneClear;
    }

    /**
     * Returns the raw typed text, which may be empty or partly typed.
     */
    public String getPhone() {
        return et_phone.getText().toString();
    }

    /**
     * Each call adds another watcher; earlier ones stay attached.
     */
    public void setTextChangedListener(TextWatcher textWatcher) {
        et_phone.addTextChangedListener(textWatcher);
    }

}
