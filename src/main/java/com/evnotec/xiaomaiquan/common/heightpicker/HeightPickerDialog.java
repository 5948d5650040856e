/*
 * Shows a height wheel picker in a cancelable ViewDialog attached to the given parent view, with
 * each whole height from 140 to 220 labelled in cm. The constructor inflates the layout, binds the
 * cancel, submit and wheel views, fills the wheel and preselects the recommended height. Callers
 * then set a listener and call show. Submit reads the item at the wheel's current index, passes
 * its height to the listener if one is set, and hides the dialog; cancel only hides it.
 */
package com.evnotec.xiaomaiquan.common.heightpicker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;

import java.util.ArrayList;
import java.util.List;

public class HeightPickerDialog {

    @BindView(R.id.cancel)
    View mCancel;
    @BindView(R.id.submit)
    View mSubmit;
    @BindView(R.id.wheel_view)
    WheelView mWheelView;

    private final ViewDialog mViewDialog;

    /**
     * Field initializers run before the constructor body, so these bounds are already set when the
     * constructor builds the item list.
     */
    private int maxHeight = 220;
    private int minHeight = 140;
    private OnHeightSelectedListener mOnHeightSelectedListener;

    public HeightPickerDialog(Activity activity, ViewGroup parentView, int recommendHeight) {
        mViewDialog = new ViewDialog.Builder(activity)
                .setParentView(parentView)
                .setCancelable(true)
                .defaultAnimation()
                .setContentView(R.layout.common_height_picker_dialog)
                .create();
        ButterKnife.bind(this, mViewDialog.getContentView());
        List<ItemObject> itemObjects = new ArrayList<>();
        // Clamps the recommendation into range: for example, 250 becomes 220, 100 becomes 140, and
        // 170 stays 170.
        int default_height = recommendHeight > maxHeight ? maxHeight : (recommendHeight < minHeight ? minHeight : recommendHeight);
        // The bounds are inclusive, giving 81 items, so index i holds height minHeight + i.
        for (int i = minHeight; i <= maxHeight; i++) {
            itemObjects.add(new ItemObject(i));
        }

        mWheelView.setCyclic(false);
        // 字体颜色
        mWheelView.setTextColorCenter(0xff333333);
        mWheelView.setTextColorOut(0xff999999);

        // 字体大小
        mWheelView.setTextSize(16);
        // 条目间距倍数

        mWheelView.setLineSpacingMultiplier(2.2f);
        mWheelView.setAdapter(new ArrayWheelAdapter<>(itemObjects));
        // Turns a height into its index using that offset; for example, 170 selects index 30.
        mWheelView.setCurrentItem(default_height - minHeight);
        ViewUtil.onClick(mCancel, v -> hide());
        ViewUtil.onClick(mSubmit, v -> {
            ItemObject itemObject = itemObjects.get(mWheelView.getCurrentItem());
            if (mOnHeightSelectedListener != null) {
                mOnHeightSelectedListener.onHeightSelected(itemObject.height);
            }
            hide();
        });
    }

    /**
     * Returns this for chaining. If no listener is set, submit just hides the dialog.
     */
    public HeightPickerDialog setOnHeightSelectedListener(OnHeightSelectedListener onHeightSelectedListener) {
        mOnHeightSelectedListener = onHeightSelectedListener;
        return this;
    }

    public void show() {
        mViewDialog.show();
    }

    public void hide() {
        mViewDialog.hide(false);
    }

    private static class ItemObject {
        private final int height;
        private final String label;

        private ItemObject(int height) {
            this.height = height;
            // The label is built once here, and toString supplies it as the text shown for the
            // item.
            this.label = this.height + "cm";
        }

        @Override
        @NonNull
        public String toString() {
            return String.valueOf(label);
        }
    }

    public interface OnHeightSelectedListener {
        void onHeightSelected(int height);
    }
}
