/*
 * Chained builder for a SpannableStringBuilder. Each piece is held together with its pending bold,
 * color and click settings until the next append or into. At that point flush copies it into the
 * text and spans only its range. into then adds one alignment span over the whole text and sets it
 * on the TextView, so setAlign may be called at any point.
 */
package com.evnotec.xiaomaiquan.utils.rxtool;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.annotation.ColorInt;

/**
 * Builds styled text piece by piece: the style setters apply to the piece added last
 * (getBuilder's text, then each append); the alignment applies to the whole text.
 */
public class RxTextTool {

    public static Builder getBuilder(CharSequence text) {
        return new Builder(text);
    }

    public static class Builder {
        private final SpannableStringBuilder mText = new SpannableStringBuilder();
        /**
         * The piece not yet copied into mText; null once flushed.
         */
        private CharSequence mPiece;
        private boolean mBold;
        /**
         * Boxed so that null can mean no color was set for the current piece.
         */
        private Integer mForegroundColor;
        private ClickableSpan mClickSpan;
        private Layout.Alignment mAlign;

        private Builder(CharSequence text) {
            mPiece = text;
        }

        public Builder setBold() {
            mBold = true;
            return this;
        }

        public Builder setForegroundColor(@ColorInt int color) {
            mForegroundColor = color;
            return this;
        }

        public Builder setClickSpan(ClickableSpan clickSpan) {
            mClickSpan = clickSpan;
            return this;
        }

        public Builder setAlign(Layout.Alignment align) {
            mAlign = align;
            return this;
        }

        /**
         * Flushes the current piece with its settings before taking the new one, so settings given
         * after append apply only to the new text.
         */
        public Builder append(CharSequence text) {
            flush();
            mPiece = text;
            return this;
        }

        /**
         * Sets the text on the view; a click span needs the view's LinkMovementMethod.
         */
        public void into(TextView textView) {
            flush();
            // Alignment needs some text; an empty result gets no alignment span.
            if (mAlign != null && mText.length() > 0) {
                mText.setSpan(new AlignmentSpan.Standard(mAlign), 0, mText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            textView.setText(mText);
        }

        private void flush() {
            int start = mText.length();
            if (mPiece != null) {
                mText.append(mPiece);
            }
            int end = mText.length();
            // An empty or null piece gets no spans, even when settings were given for it.
            if (end > start) {
                if (mBold) {
                    mText.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (mForegroundColor != null) {
                    mText.setSpan(new ForegroundColorSpan(mForegroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (mClickSpan != null) {
                    mText.setSpan(mClickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Settings are reset for the next piece, so none carries over; e.g.
            // getBuilder("a").setBold().append("b") makes only "a" bold.
            mPiece = null;
            mBold = false;
            mForegroundColor = null;
            mClickSpan = null;
        }
    }
}
