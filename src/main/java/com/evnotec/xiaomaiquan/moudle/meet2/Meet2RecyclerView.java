/*
 * A RecyclerView whose touch hit test reports the child drawn last, rather than the one actually
 * under the point, whenever any child lies under that point.
 */
package com.evnotec.xiaomaiquan.moudle.meet2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class Meet2RecyclerView extends RecyclerView {

    public Meet2RecyclerView(@NonNull Context context) {
        super(context);
    }

    public Meet2RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Meet2RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 只要触点下有子 View，就总是返回最上层（最后添加）的子 View
    @Nullable
    @Override
    public View findChildViewUnder(float x, float y) {
        // The superclass lookup only decides hit or miss, and the child it finds is thrown away.
        // With three overlapping children and a point over the first, the child at index 2 is
        // returned.
        if (super.findChildViewUnder(x, y) != null)
            return getChildAt(getChildCount() - 1);

        return null;
    }
}
