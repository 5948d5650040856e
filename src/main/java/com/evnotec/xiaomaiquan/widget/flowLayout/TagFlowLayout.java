package com.evnotec.xiaomaiquan.widget.flowLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evnotec.xiaomaiquan.R;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * FlowLayout of selectable tags from a {@link TagAdapter}. A click toggles the tag; a new
 * selection is refused while getSelectedMaxCount() tags are selected (-1: no limit, xml attribute
 * max_select). The tag click listener runs after the toggle, the select listener after a change.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private int mSelectedMaxCount;
    private final Set<Integer> mSelectedView = new LinkedHashSet<>();
    private OnSelectListener mOnSelectListener;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        mSelectedMaxCount = a.getInt(R.styleable.TagFlowLayout_max_select, -1);
        a.recycle();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public int getSelectedMaxCount() {
        return mSelectedMaxCount;
    }

    /**
     * Positions of the selected tags, in the order they were selected.
     */
    public Set<Integer> getSelectedView() {
        return new LinkedHashSet<>(mSelectedView);
    }

    public <T> void setAdapter(TagAdapter<T> adapter) {
        removeAllViews();
        mSelectedView.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.getView(this, i, adapter.getItem(i));
            final TagView tagView = new TagView(getContext());
            tag.setDuplicateParentStateEnabled(true);
            ViewGroup.LayoutParams tagParams = tag.getLayoutParams();
            if (tagParams instanceof MarginLayoutParams) {
                // the margins move to the holder, which is the child this layout places
                tagView.setLayoutParams(new MarginLayoutParams((MarginLayoutParams) tagParams));
                tagView.addView(tag, new LayoutParams(tagParams.width, tagParams.height));
            } else {
                tagView.addView(tag);
            }
            tagView.setOnClickListener(v -> onTagClicked(tagView, position));
            addView(tagView);
        }
    }

    private void onTagClicked(TagView tagView, int position) {
        boolean changed = false;
        if (tagView.isChecked()) {
            tagView.setChecked(false);
            mSelectedView.remove(position);
            changed = true;
        } else if (mSelectedMaxCount == -1 || mSelectedView.size() < mSelectedMaxCount) {
            tagView.setChecked(true);
            mSelectedView.add(position);
            changed = true;
        }
        if (mOnTagClickListener != null) {
            mOnTagClickListener.onTagClick(tagView, position, this);
        }
        if (changed && mOnSelectListener != null) {
            mOnSelectListener.onSelected(new HashSet<>(mSelectedView));
        }
    }
}
