// Stand-in for com.idonans.backstack (idonans backstack library): a small working replacement written from this app's calls.
package com.idonans.backstack.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.idonans.backstack.ViewBackLayer;

/**
 * A dialog drawn as a view layer over the activity; its content is inflated from a layout when
 * the Builder creates it. Cancelable unless set otherwise; not dimmed and not animated unless
 * asked.
 */
public class ViewDialog extends ViewBackLayer {

    private ViewDialog(Builder builder, View contentView) {
        super(builder.mActivity, builder.mParentView, contentView, builder.mDimBackground, builder.mCancelable,
                builder.mDefaultAnimation, builder.mOnShowListener, builder.mOnHideListener, builder.mOnBackPressedListener);
    }

    public View getContentView() {
        return getLayerContentView();
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends View> T findViewById(int id) {
        return (T) getLayerContentView().findViewById(id);
    }

    public static class Builder {

        private final Activity mActivity;
        private int mContentLayoutId;
        @Nullable
        private ViewGroup mParentView;
        private boolean mDimBackground;
        private boolean mCancelable = true;
        private boolean mDefaultAnimation;
        private OnShowListener mOnShowListener;
        private OnHideListener mOnHideListener;
        private OnBackPressedListener mOnBackPressedListener;

        public Builder(@NonNull Activity activity) {
            mActivity = activity;
        }

        public Builder setContentView(int layoutId) {
            mContentLayoutId = layoutId;
            return this;
        }

        /**
         * The view the dialog is drawn over; the activity's content view when not set.
         */
        public Builder setParentView(@Nullable ViewGroup parentView) {
            mParentView = parentView;
            return this;
        }

        public Builder dimBackground(boolean dimBackground) {
            mDimBackground = dimBackground;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * Fade in on show and out on hide.
         */
        public Builder defaultAnimation() {
            mDefaultAnimation = true;
            return this;
        }

        public Builder setOnShowListener(@Nullable OnShowListener onShowListener) {
            mOnShowListener = onShowListener;
            return this;
        }

        public Builder setOnHideListener(@Nullable OnHideListener onHideListener) {
            mOnHideListener = onHideListener;
            return this;
        }

        public Builder setOnBackPressedListener(@Nullable OnBackPressedListener onBackPressedListener) {
            mOnBackPressedListener = onBackPressedListener;
            return this;
        }

        public ViewDialog create() {
            if (mContentLayoutId == 0) {
                throw new IllegalStateException("content view not set");
            }
            View contentView = LayoutInflater.from(mActivity).inflate(mContentLayoutId, new FrameLayout(mActivity), false);
            return new ViewDialog(this, contentView);
        }
    }

}
