/*
 * Shows a dimmed, cancelable bottom sheet on a ViewDialog with one row per action string, inflated
 * into actions_pan in argument order. Clicking a row passes its index, text and row view to the
 * listener. The dialog does not hide itself on click, so the listener must call hide if needed.
 * The listener is read at click time, so it may be set after construction.
 */
package com.evnotec.xiaomaiquan.common.simpledialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;

public class SimpleBottomSheetDialog {

    public interface OnActionClickListener {
        void onActionClick(int index, String text, View view);
    }

    private ViewDialog mViewDialog;

    @BindView(R.id.actions_pan)
    LinearLayout mActionsPan;

    public SimpleBottomSheetDialog(Activity activity, String... actions) {
        // Without an explicit parent, the sheet attaches to the activity's content view.
        this(activity, (ViewGroup) activity.findViewById(android.R.id.content), actions);
    }

    public SimpleBottomSheetDialog(Activity activity, ViewGroup parentView, String... actions) {
        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_simple_bottom_sheet_dialog)
                .setParentView(parentView)
                .dimBackground(true)
                .setCancelable(true)
                .create();
        // Binding must happen before the loop, because mActionsPan is null until then.
        ButterKnife.bind(this, mViewDialog.getContentView());

        LayoutInflater inflater = activity.getLayoutInflater();
        // A null varargs array gives an empty sheet with no rows.
        if (actions != null) {
            int index = 0;
            for (final String action : actions) {
                // Inflated with the panel as parent for layout params but not attached, so addView
                // below adds each row exactly once.
                final View itemView = inflater.inflate(R.layout.common_simple_bottom_sheet_dialog_item, mActionsPan, false);
                TextView tv = itemView.findViewById(R.id.text);
                tv.setText(action);

                // A per-row copy of the counter, so with actions "A", "B" the rows report 0 and 1,
                // not the final count.
                final int finalIndex = index;
                ViewUtil.onClick(itemView, v -> {
                    if (mOnActionClickListener != null) {
                        mOnActionClickListener.onActionClick(finalIndex, action, itemView);
                    }
                });
                mActionsPan.addView(itemView);
                index++;
            }
        }
    }

    public SimpleBottomSheetDialog setCancelable(boolean cancelable) {
        mViewDialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        mViewDialog.show();
    }

    public void hide() {
        mViewDialog.hide(false);
    }

    private OnActionClickListener mOnActionClickListener;

    public SimpleBottomSheetDialog setOnActionClickListener(OnActionClickListener l) {
        mOnActionClickListener = l;
        return this;
    }

}
