/*
 * Wraps an EditText and a clear control in a FrameLayout. On each text change the control is shown
 * for non-empty text and hidden for empty text, and tapping it empties the field, which fires the
 * watcher again and hides it. All three TextWatcher callbacks are forwarded to an optional
 * OnTextChangedListener, so callers can follow edits without reaching the inner EditText;
 * getPhoneString reads the current text.
 */
package com.evnotec.xiaomaiquan.moudle.setting.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.utils.ViewUtils;

public class PhoneEditTextView extends FrameLayout {
    private EditText phoneEt;
    private View phoneClear;
    public PhoneEditTextView(@NonNull Context context) {
        super(context);
        initView();
    }

    public PhoneEditTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PhoneEditTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * initListener needs both views, so it has to run after the findViewById lookups.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.phone_edittext_view_layout,this);
        phoneEt = findViewById(R.id.phoneEt);
        phoneClear = findViewById(R.id.phoneClear);
        initListener();
    }

    private void initListener() {
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (onTextChangedListener!=null)onTextChangedListener.beforeTextChanged(s,start,count,after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visibility is set only here, so before the first edit the clear control keeps
                // whatever visibility the layout gives it.
                if (TextUtils.isEmpty(s.toString())){
                    ViewUtils.hideView(phoneClear);
                }else {
                    ViewUtils.showView(phoneClear);
                }
                // Forwarded after the visibility update, so the listener already sees the clear
                // control in its new state.
                if (onTextChangedListener!=null)onTextChangedListener.onTextChanged(s,start,before,count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onTextChangedListener!=null)onTextChangedListener.afterTextChanged(s);
            }
        });
        phoneClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing through the Editable fires the watcher above, which hides the control
                // and notifies the listener.
                phoneEt.getText().clear();
            }
        });
    }


    /**
     * Returns the raw text with no trimming or format check; an empty field gives "".
     */
    public String getPhoneString(){
        return phoneEt.getText().toString();
    }

    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener){
        this.onTextChangedListener = onTextChangedListener;
    }

    /**
     * Optional; each forwarding call checks for null, so it can be set, replaced or cleared at any
     * time.
     */
    private OnTextChangedListener onTextChangedListener;
    public interface OnTextChangedListener {

        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }
}
