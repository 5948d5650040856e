/*
 * A scroll container that narrows scroll-into-view requests while a large bottom inset is present,
 * such as a soft keyboard. When its parent is a SystemInsetsLinearLayout whose last bottom inset
 * exceeds 100dp, the requested rectangle's top and bottom are replaced by those of the child's
 * edit_container view, so that whole input area is scrolled into view.
 */
package com.evnotec.xiaomaiquan.moudle.login.view;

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

public class RegistNestedScrollView  extends NestedScrollView {
    public RegistNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public RegistNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RegistNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        // Any exception during the check is printed and swallowed, so the default scrolling still
        // runs.
        try {
            if (getParent() instanceof SystemInsetsLinearLayout
                    && ((SystemInsetsLinearLayout) getParent()).getLastSystemInsets().bottom > DimenUtil.dp2px(100)) {
                // 底部 insets 超过 100dp 时，只请求输入区域可见
                View view = child.findViewById(R.id.edit_container);
                if (view != null) {
                    int top = view.getTop();
                    int bottom = view.getBottom();
                    // Only top and bottom are replaced. For example, a field at 300–350 inside a
                    // container spanning 200–600 yields a request for 200–600, with left and right
                    // unchanged.
                    rectangle.top = top;
                    rectangle.bottom = bottom;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The rectangle, changed or not, is always passed on to NestedScrollView.
        return super.requestChildRectangleOnScreen(child, rectangle, immediate);
    }
}
