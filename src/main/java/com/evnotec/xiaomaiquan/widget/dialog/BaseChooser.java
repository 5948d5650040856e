/*
 * Base for full-screen dialog fragments that slide up from the bottom. Subclasses supply a layout
 * id and initView(). The lifecycle then runs in order: onAttach keeps the context, onCreate picks
 * a frameless style, onCreateView inflates the layout and calls initView, onActivityCreated sets
 * the window animation and calls initData then initListener, and onResume sizes the window. An
 * optional DialogVisibleListener is told when the dialog is shown and when it is dismissed.
 */
package com.evnotec.xiaomaiquan.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.moudle.publish.util.DialogVisibleListener;
import com.evnotec.xiaomaiquan.moudle.publish.util.NotchScreenUtil;

public abstract class BaseChooser extends DialogFragment {
    public Context mContext;
    private View contentView;
    private DialogVisibleListener dismissListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the platform dialog frame and title, so the inflated layout fills
        // the window.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.QUDemoFullStyle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.windowAnimations = R.style.record_bottom_dialog_animation;
        }
        // Runs after onCreateView, so initData and initListener can rely on views found in
        // initView and on getView().
        initData();
        initListener();
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        // Gravity is set before super.onResume so the window is anchored to the bottom when the
        // fragment resumes.
        window.setGravity(Gravity.BOTTOM);
        super.onResume();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = dm.widthPixels;
        // Height is the screen height less the value from NotchScreenUtil; for example, a 2340 px
        // display with a returned 160 gives a 2180 px window.
        attributes.height = dm.heightPixels - NotchScreenUtil.getTECNOCF8NotchAndNaviHeight();
        window.setAttributes(attributes);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutId(), container, false);
        initView(contentView);
        return contentView;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing a fragment transaction after state is saved throws IllegalStateException, so
        // the call is skipped and the listener is not told.
        if (isStateSaved()) {
            return;
        }
        super.show(manager, tag);
        if (dismissListener != null) {
            dismissListener.onDialogShow();
        }
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected void initListener() {
    }

    protected void initData() {
    }

    /**
     * Only usable after onCreateView; before that contentView is null and this throws
     * NullPointerException.
     */
    public <T extends View> T getView(@IdRes int id) {
        return contentView.findViewById(id);
    }

    @Override
    public Context getContext() {
        // Returns the context stored in onAttach, which this class never clears.
        return mContext;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Here the listener is notified before super.show, unlike the FragmentManager overload,
        // which notifies after.
        if (dismissListener != null) {
            dismissListener.onDialogShow();
        }
        return super.show(transaction, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDialogDismiss();
        }
        super.onDismiss(dialog);
    }

    public void setDismissListener(DialogVisibleListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
