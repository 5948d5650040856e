/*
 * Keeps a focused input area, plus some room below it, visible above the soft keyboard. When the
 * parent is a SystemInsetsLinearLayout whose last bottom inset is over 100dp, a child's request to
 * scroll a rectangle on screen is rewritten to cover the child's edit_container view and 30dp
 * under it. The rectangle, changed or not, then goes to the base NestedScrollView logic.
 */
package com.evnotec.xiaomaiquan.common.report;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.idonans.lang.util.DimenUtil;
import com.idonans.systeminsets.SystemInsetsLinearLayout;
import com.evnotec.xiaomaiquan.R;

public class ReportNestedScrollView extends NestedScrollView {
    public ReportNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public ReportNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        // Any failure while adjusting is printed and ignored, so the base request below still runs
        // with the rectangle as it stands.
        try {
            // 调整绘制区域，在系统自动判断的基础上再预留底部的安全距离

            if (getParent() instanceof SystemInsetsLinearLayout) {
                // 只有在显示键盘时 (底部 inset 大于 100dp)，才特殊处理
                if (((SystemInsetsLinearLayout) getParent()).getLastSystemInsets().bottom > DimenUtil.dp2px(100)) {
                    View edit = child.findViewById(R.id.edit_container);
                    if (edit != null) {
                        int eTop = edit.getTop();
                        int eBottom = edit.getBottom();
                        // The requested rectangle is replaced, not merged: e.g. container top
                        // 400px and bottom 520px with 30dp = 90px at density 3 gives 400..610.
                        rectangle.top = eTop;
                        rectangle.bottom = eBottom + DimenUtil.dp2px(30); // 预留更多区域方面输入更多的文字
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached on every path, including when the parent check, the inset check or the view
        // lookup fails, in which case the rectangle is passed on untouched.
        return super.requestChildRectangleOnScreen(child, rectangle, immediate);
    }
}
