/*
 * Shows server-suggested tags as selectable chips in a flow layout and tracks which ones the user
 * has picked. Construction adds the FlowLayout child and starts a TagFetcher, which loads the
 * suggestion list on the io scheduler and calls rebuildItems on the main thread once it arrives.
 * rebuildItems shows the remote tags followed by any selected tags missing from them. Each chip's
 * click toggles the tag in mTagSelected through toggleSelected and then notifies the single
 * listener. mTagSelected is shared by setTagSelected, the click handlers and getTagSelected, so
 * all of them belong on the UI thread.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.idonans.lang.DisposableHolder;
import com.idonans.lang.WeakAbortSignal;
import com.idonans.lang.util.DimenUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.utils.TipUtil;
import com.evnotec.xiaomaiquan.widget.flowLayout.FlowLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 动态获取服务器的推荐标签列表。
 */

public class DynamicTagView extends LinearLayout {
    private static final boolean DEBUG = Debug.isDebugWidget();

    private LayoutInflater mInflater;
    private FlowLayout mFlowLayout;

    private TagFetcher mTagFetcher;

    private ArrayList<String> mTagSelected = new ArrayList<>();
    /**
     * Selection cap; zero or any negative value means no cap, because toggleSelected checks it
     * only when it is positive.
     */
    private int mMaxSelectedSize = -1;

    /**
     * Chip margins applied in rebuildItems: 4dp on each side and 8dp above and below.
     */
    private final int mTagItemMarginStartEnd = DimenUtil.dp2px(4);
    private final int mTagItemMarginTopBottom = DimenUtil.dp2px(8);

    public DynamicTagView(Context context) {
        this(context, null);
    }

    public DynamicTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    public DynamicTagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The attrs and style arguments are not read. The fetch starts inside the constructor, so
     * every instance issues its own request, and an override of createSuggestRequest runs before
     * the subclass's own fields are initialized.
     */
    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setOrientation(VERTICAL);
        mInflater = LayoutInflater.from(context);
        mFlowLayout = new FlowLayout(context);
        addView(mFlowLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTagFetcher = new TagFetcher(this);
        mTagFetcher.requestLoadData();
    }

    public void setMaxSelectedSize(int maxSelectedSize) {
        if (mMaxSelectedSize != maxSelectedSize) {
            mMaxSelectedSize = maxSelectedSize;
        }
    }

    public int getMaxSelectedSize() {
        return mMaxSelectedSize;
    }

    @UiThread
    public void setTagSelected(List<String> tagSelected) {
        // Merging with null copies the given list and drops null, empty and duplicate entries; a
        // null argument gives an empty selection. The cap is not applied here, so more than
        // mMaxSelectedSize tags can be preset. The listener is notified even if nothing changed.
        mTagSelected = merge(tagSelected, null);
        // 重新构建列表
        rebuildItems();
        notifyTagSelectedChanged();
    }

    private boolean isTagSelected(String tag) {
        return mTagSelected.contains(tag);
    }

    @NonNull
    public ArrayList<String> getTagSelected() {
        // Returns the live list, not a copy. setTagSelected replaces it, so a reference taken
        // earlier no longer follows the view after that call.
        return mTagSelected;
    }

    public int getTagSelectedSize() {
        if (mTagSelected == null) {
            return 0;
        }
        return mTagSelected.size();
    }

    /**
     * Returns true when the selection changed and writes the tag's new selected state into ret[0].
     * With mMaxSelectedSize 3 and three tags selected, tapping a fourth shows the tip and returns
     * false, so the chip and the listener are left alone. Removal reports true because contains
     * has just been checked.
     */
    private boolean toggleSelected(String tag, boolean[] ret) {
        if (!mTagSelected.contains(tag)) {
            if (mMaxSelectedSize > 0) {
                if (mTagSelected.size() >= mMaxSelectedSize) {
                    ret[0] = false;
                    showMaxSizeOverflowTip();
                    return false;
                }
            }
            ret[0] = true;
            mTagSelected.add(tag);
            return true;
        } else {
            ret[0] = false;
            return mTagSelected.remove(tag);
        }
    }

    private void showMaxSizeOverflowTip() {
        TipUtil.show("最多添加" + mMaxSelectedSize + "个标签");
    }

    private void rebuildItems() {
        // Remote tags come first and selected tags not among them are appended, so preset
        // selections show before the remote list arrives; getRemoteTags is null until then, and
        // merge skips null.
        ArrayList<String> tags = merge(mTagFetcher.getRemoteTags(), mTagSelected);
        // Every chip is recreated, so its selected state comes only from mTagSelected.
        mFlowLayout.removeAllViews();
        for (String tag : tags) {
            // Inflated with the flow layout as parent but not attached, so the layout params match
            // the flow layout and can be adjusted before addView.
            View item = mInflater.inflate(R.layout.common_tag_text_view_selected_normal, mFlowLayout, false);
            ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
                marginLayoutParams.leftMargin = marginLayoutParams.rightMargin = mTagItemMarginStartEnd;
                marginLayoutParams.topMargin = marginLayoutParams.bottomMargin = mTagItemMarginTopBottom;
            }
            TextView textView = item.findViewById(R.id.text);
            textView.setText(tag);
            item.setSelected(isTagSelected(tag));
            // The lambda captures this tag and this chip; the chip's state changes only when
            // toggleSelected reports a change.
            ViewUtil.onClick(item, v -> {
                boolean[] ret = new boolean[1];
                if (toggleSelected(tag, ret)) {
                    item.setSelected(ret[0]);
                    // 通知数据改变
                    notifyTagSelectedChanged();
                }
            });
            // Removes any compound drawables and padding that the shared chip layout defines,
            // leaving only the text.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            textView.setCompoundDrawablePadding(0);
            mFlowLayout.addView(item);
        }
    }

    /**
     * Joins both lists in order and skips null or empty strings and anything already present;
     * either side may be null. For example, left [a, "", b] and right [b, c] give [a, b, c].
     */
    private ArrayList<String> merge(List<String> left, List<String> right) {
        ArrayList<String> result = new ArrayList<>();
        if (left != null) {
            for (String tag : left) {
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                if (!result.contains(tag)) {
                    result.add(tag);
                }
            }
        }
        if (right != null) {
            for (String tag : right) {
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                if (!result.contains(tag)) {
                    result.add(tag);
                }
            }
        }
        return result;
    }

    // the suggestion list to offer; subclasses (DynamicInterestView) fetch another list
    protected Observable<ArrayList<String>> createSuggestRequest() {
        return CommonHttpApi.getSuggestTags();
    }

    private static class TagFetcher extends WeakAbortSignal {

        private final DisposableHolder mRequestHolder = new DisposableHolder();
        // 远程推荐的标签列表
        private ArrayList<String> mRemoteTags;

        public TagFetcher(DynamicTagView dynamicTagView) {
            super(dynamicTagView);
        }

        private DynamicTagView getDynamicTagView() {
            // Callers must handle the null returned once isAbort is true.
            if (isAbort()) {
                return null;
            }
            return (DynamicTagView) getObject();
        }

        public ArrayList<String> getRemoteTags() {
            return mRemoteTags;
        }

        /**
         * Only the first emission is used, and an empty stream becomes an error. Errors are only
         * logged, which leaves mRemoteTags null and the view showing selected tags alone. The
         * result is stored even when the view is already gone.
         */
        private void requestLoadData() {
            mRequestHolder.set(getDynamicTagView().createSuggestRequest()
                    .firstOrError()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(remoteTags -> {
                        mRemoteTags = remoteTags;
                        DynamicTagView dynamicTagView = getDynamicTagView();
                        if (dynamicTagView != null) {
                            dynamicTagView.rebuildItems();
                        }
                    }, Timber::e));
        }

    }

    public interface OnTagSelectedChangedListener {
        void onTagSelectedChanged(DynamicTagView dynamicTagView);
    }

    private OnTagSelectedChangedListener mOnTagSelectedChangedListener;

    /**
     * Called after a click that changed the selection and after setTagSelected.
     */
    private void notifyTagSelectedChanged() {
        if (mOnTagSelectedChangedListener != null) {
            mOnTagSelectedChangedListener.onTagSelectedChanged(this);
        }
    }

    /**
     * Only one listener is kept: a new one replaces it and null removes it.
     */
    public void setOnTagSelectedChangedListener(OnTagSelectedChangedListener listener) {
        mOnTagSelectedChangedListener = listener;
    }

}
