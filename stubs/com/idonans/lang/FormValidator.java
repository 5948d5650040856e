// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * Enables the submit views only while every input view reports its content as enabled, and
 * re-checks on each content change.
 */
public class FormValidator {

    private FormValidator() {
    }

    public interface InputView {
        boolean isContentEnable();

        void setOnContentChangedListener(Runnable listener);
    }

    public interface SubmitView {
        void setSubmitEnable(boolean submitEnable);
    }

    public static void bind(final InputView[] inputViews, final SubmitView[] submitViews) {
        Runnable validate = () -> {
            boolean enable = true;
            for (InputView inputView : inputViews) {
                if (!inputView.isContentEnable()) {
                    enable = false;
                    break;
                }
            }
            for (SubmitView submitView : submitViews) {
                submitView.setSubmitEnable(enable);
            }
        };
        for (InputView inputView : inputViews) {
            inputView.setOnContentChangedListener(validate);
        }
        validate.run();
    }

    public static class InputViewFactory {

        public static InputView create(TextView textView) {
            return new TextViewInputView(textView);
        }

        /**
         * Enabled while the text is not empty.
         */
        public static class TextViewInputView implements InputView {

            private final TextView mTextView;

            public TextViewInputView(TextView textView) {
                mTextView = textView;
            }

            @Override
            public boolean isContentEnable() {
                return !TextUtils.isEmpty(mTextView.getText());
            }

            @Override
            public void setOnContentChangedListener(final Runnable listener) {
                mTextView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        listener.run();
                    }
                });
            }
        }
    }

    public static class SubmitViewFactory {

        public static SubmitView create(View view) {
            return new SimpleSubmitView(view);
        }

        public static class SimpleSubmitView implements SubmitView {

            private final View mView;

            public SimpleSubmitView(View view) {
                mView = view;
            }

            @Override
            public void setSubmitEnable(boolean submitEnable) {
                mView.setEnabled(submitEnable);
            }
        }
    }

}
