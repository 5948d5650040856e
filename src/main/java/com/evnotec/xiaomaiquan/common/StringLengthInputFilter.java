/*
 * Limits an edit so the whole resulting text stays within a maximum length, as measured by
 * StringLengthUtil.getCharLength. Inserted text is trimmed from its end until it fits. For
 * single-line fields, line breaks become spaces. onInputOverflow runs after any call in which
 * trimming happened.
 */
package com.evnotec.xiaomaiquan.common;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.evnotec.xiaomaiquan.utils.StringLengthUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringLengthInputFilter implements InputFilter {

    /**
     * Limit in the units returned by StringLengthUtil.getCharLength, applied to the whole field,
     * not just the inserted text.
     */
    private final int mMax;
    private final boolean mSingleLine;

    public StringLengthInputFilter(int max, boolean singleLine) {
        mMax = max;
        mSingleLine = singleLine;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean inputOverflow = false;
        try {
            CharSequence result = source;
            while(true) {
                result = source.subSequence(start, end);
                // Measures the field as it would read after the edit, by applying the replacement
                // to a copy of dest.
                int len = StringLengthUtil.getCharLength(new SpannableStringBuilder(dest).replace(dstart, dend, result));

                boolean overflow = len > mMax;
                if (overflow) {
                    // 超出长度限制，去掉末尾字符后重新计算
                    end = end - 1;

                    if (end == start) {
                        inputOverflow = true;
                        return "";
                    }

                    inputOverflow = true;
                    // Keeps surrogate pairs whole. Example: source "a😀" is 3 chars; end 3 becomes
                    // 2, the char at index 1 is a high surrogate, so end becomes 1 and only "a" is
                    // tried.
                    if (Character.isHighSurrogate(source.charAt(end - 1))) {
                        end = end - 1;
                        if (end == start) {
                            inputOverflow = true;
                            return "";
                        }
                    }
                }

                if (overflow) {
                    inputOverflow = true;
                    continue;
                }

                if (mSingleLine) {
                    // Any whitespace triggers this branch, but only CR and LF are replaced. When
                    // the source was Spanned, its spans are copied onto the new text.
                    if (isContainsSpace(result.toString())) {
                        if (result instanceof Spanned) {
                            SpannableString sp = new SpannableString(result.toString().replaceAll("[\\r\\n]", " "));
                            TextUtils.copySpansFrom((Spanned)result, 0, result.length(), null, sp, 0);
                            return sp;
                        } else {
                            return result.toString().replaceAll("[\\r\\n]", " ");
                        }
                    }
                }

                // A null return accepts the source unchanged; after trimming, what fits is kept.
                return inputOverflow ? result : null;
            }
        } catch (Throwable e) {
            // Falls through to returning "", so the input is rejected when anything throws.
            e.printStackTrace();
        } finally {
            if (inputOverflow) {
                // Runs after the return value is settled, including on the empty-result and
                // exception paths.
                onInputOverflow();
            }
        }

        return "";
    }

    /**
     * 用户在输入法中已经输入了超出合理长度的字符时触发，子类可以用来提示必要的信息
     */
    protected void onInputOverflow() {

    }

    public int getMax() {
        return mMax;
    }

    private static boolean isContainsSpace(final String str) {

        String regex = "[\\s]+";
        // The pattern is compiled on every call.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.find();

    }
}
