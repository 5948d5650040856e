// Stand-in for com.idonans.backstack (idonans backstack library): a small working replacement written from this app's calls.
package com.idonans.backstack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A layer drawn over a parent view of the activity (by default its content view), holding a
 * content view. While shown it takes every touch, and back reaches it first: the back-pressed
 * listener may consume it, otherwise a cancelable layer hides. A cancelable layer also hides on a
 * tap that hits no child of the content view (the content's own blank area).
 * Back arrives as a key event through the focused layer, or through the activity's
 * OnBackPressedDispatcher when Activity.onBackPressed() runs it.
 */
public class ViewBackLayer {

    public interface OnBackPressedListener {
        /**
         * @return true when the back press is consumed
         */
        boolean onBackPressed();
    }

    public interface OnShowListener {
        void onShow();
    }

    public interface OnHideListener {
        /**
         * @param cancel true when hidden by the user (back, or a tap outside the content)
         */
        void onHide(boolean cancel);
    }

    private static final long ANIMATION_DURATION = 200L;

    private final Activity mActivity;
    private final ViewGroup mParentView;
    private final LayerView mLayerView;
    private final View mContentView;
    private final boolean mAnimation;
    private boolean mCancelable;
    @Nullable
    private OnBackPressedListener mOnBackPressedListener;
    @Nullable
    private final OnShowListener mOnShowListener;
    @Nullable
    private final OnHideListener mOnHideListener;
    private boolean mShown;
    @Nullable
    private OnBackPressedCallback mBackCallback;

    protected ViewBackLayer(@NonNull Activity activity, @Nullable ViewGroup parentView, @NonNull View contentView,
                            boolean dimBackground, boolean cancelable, boolean animation,
                            @Nullable OnShowListener onShowListener, @Nullable OnHideListener onHideListener,
                            @Nullable OnBackPressedListener onBackPressedListener) {
        mActivity = activity;
        mParentView = parentView != null ? parentView : (ViewGroup) activity.findViewById(android.R.id.content);
        mContentView = contentView;
        mCancelable = cancelable;
        mAnimation = animation;
        mOnShowListener = onShowListener;
        mOnHideListener = onHideListener;
        mOnBackPressedListener = onBackPressedListener;

        mLayerView = new LayerView(activity);
        mLayerView.setBackgroundColor(dimBackground ? 0x99000000 : 0x00000000);
        mLayerView.setFocusable(true);
        mLayerView.setFocusableInTouchMode(true);
        if (contentView.getParent() == null) {
            mLayerView.addView(contentView);
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public ViewGroup getParentView() {
        return mParentView;
    }

    @NonNull
    protected View getLayerContentView() {
        return mContentView;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void setOnBackPressedListener(@Nullable OnBackPressedListener onBackPressedListener) {
        mOnBackPressedListener = onBackPressedListener;
    }

    public boolean isShown() {
        return mShown;
    }

    public void show() {
        if (mShown) {
            return;
        }
        mShown = true;
        mLayerView.animate().cancel();
        if (mLayerView.getParent() == null) {
            mParentView.addView(mLayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (!mLayerView.hasFocus()) {
            mLayerView.requestFocus();
        }
        if (mAnimation) {
            mLayerView.setAlpha(0f);
            mLayerView.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
        } else {
            mLayerView.setAlpha(1f);
        }
        if (mActivity instanceof ComponentActivity) {
            mBackCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    dispatchBackPressed();
                }
            };
            ((ComponentActivity) mActivity).getOnBackPressedDispatcher().addCallback(mBackCallback);
        }
        if (mOnShowListener != null) {
            mOnShowListener.onShow();
        }
    }

    /**
     * Hides the layer (fading out with the default animation, then removed from the parent).
     */
    public void hide(boolean cancel) {
        if (!mShown) {
            return;
        }
        mShown = false;
        if (mBackCallback != null) {
            mBackCallback.remove();
            mBackCallback = null;
        }
        if (mAnimation) {
            mLayerView.animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction(this::removeLayer).start();
        } else {
            removeLayer();
        }
        if (mOnHideListener != null) {
            mOnHideListener.onHide(cancel);
        }
    }

    private void removeLayer() {
        if (!mShown && mLayerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mLayerView.getParent()).removeView(mLayerView);
        }
    }

    private void dispatchBackPressed() {
        if (!mShown) {
            return;
        }
        if (mOnBackPressedListener != null && mOnBackPressedListener.onBackPressed()) {
            return;
        }
        if (mCancelable) {
            hide(true);
        }
    }

    private boolean isOutsideContent(float x, float y) {
        Rect rect = new Rect();
        View content = mContentView;
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) content;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    child.getHitRect(rect);
                    rect.offset(content.getLeft(), content.getTop());
                    if (rect.contains((int) x, (int) y)) {
                        return false;
                    }
                }
            }
            return true;
        }
        content.getHitRect(rect);
        return !rect.contains((int) x, (int) y);
    }

    private class LayerView extends FrameLayout {

        LayerView(Activity activity) {
            super(activity);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    dispatchBackPressed();
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && mShown && mCancelable
                    && isOutsideContent(event.getX(), event.getY())) {
                hide(true);
            }
            return true;
        }
    }

}
