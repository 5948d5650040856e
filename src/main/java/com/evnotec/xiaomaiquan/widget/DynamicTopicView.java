/*
 * Shows server-suggested topics as selectable chips in a flow layout and tracks which ones the
 * user has picked. The constructor starts a TagFetcher that requests the topic list on the io
 * scheduler and rebuilds the chips on the main thread. Remote topics are shown first, followed by
 * any selected topics missing from them. Chip clicks toggle entries in mTagSelected through
 * toggleSelected and notify the single listener. All selection state is shared with setTagSelected
 * and getTagSelected and belongs on the UI thread.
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 动态获取服务器的推荐话题列表。
 */

public class DynamicTopicView extends LinearLayout {
    private static final boolean DEBUG = Debug.isDebugWidget();

    private LayoutInflater mInflater;
    private FlowLayout mFlowLayout;

    private TagFetcher mTagFetcher;

    private ArrayList<String> mTagSelected = new ArrayList<>();
    /**
     * Selection cap; zero or any negative value disables it, because toggleSelected tests it only
     * when it is positive.
     */
    private int mMaxSelectedSize = -1;

    private final int mTagItemMarginStartEnd = DimenUtil.dp2px(4);
    private final int mTagItemMarginTopBottom = DimenUtil.dp2px(8);

    public DynamicTopicView(Context context) {
        this(context, null);
    }

    public DynamicTopicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    public DynamicTopicView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The attrs and style arguments are unused. The topic request starts from the constructor, so
     * each instance fetches once when it is created.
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
        // Copies the list and drops null, empty and duplicate entries; null gives an empty
        // selection. The cap is not enforced here, and the listener fires even if nothing changed.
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
        // Returns the live list that setTagSelected later replaces, not a copy.
        return mTagSelected;
    }

    public int getTagSelectedSize() {
        if (mTagSelected == null) {
            return 0;
        }
        return mTagSelected.size();
    }

    /**
     * Returns true when the selection changed and puts the new state in ret[0]. With a cap of 2
     * and two topics chosen, tapping a third shows the tip and returns false, so the click handler
     * changes nothing. Removal reports true because contains has just been checked.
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
        // Remote topics are listed first, then selected ones the server did not return. Before the
        // fetch completes, getRemoteTags is null and only the selection is shown.
        ArrayList<String> tags = merge(mTagFetcher.getRemoteTags(), mTagSelected);
        mFlowLayout.removeAllViews();
        for (String tag : tags) {
            // Inflated against the flow layout without attaching, so its params are margin-capable
            // and can be adjusted before addView.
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
            // Captures the topic and its chip; the chip's state and the listener change only after
            // an accepted toggle.
            ViewUtil.onClick(item, v -> {
                boolean[] ret = new boolean[1];
                if (toggleSelected(tag, ret)) {
                    item.setSelected(ret[0]);
                    // 通知数据改变
                    notifyTagSelectedChanged();
                }
            });
            // The chip keeps whatever compound drawables its layout defines.
            mFlowLayout.addView(item);
        }
    }

    /**
     * Keeps first-seen order across both lists and skips null, empty and repeated strings; either
     * list may be null. For example, [x, y] and [y, z] give [x, y, z].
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

    private static class TagFetcher extends WeakAbortSignal {

        private final DisposableHolder mRequestHolder = new DisposableHolder();
        // 远程推荐的标签列表
        private ArrayList<String> mRemoteTags;

        public TagFetcher(DynamicTopicView dynamicTagView) {
            super(dynamicTagView);
        }

        private DynamicTopicView getDynamicTagView() {
            // Returns null after abort, and the subscriber checks for that before rebuilding.
            if (isAbort()) {
                return null;
            }
            return (DynamicTopicView) getObject();
        }

        public ArrayList<String> getRemoteTags() {
            return mRemoteTags;
        }

        private void requestLoadData() {
            // The request is fixed to the topic endpoint. Only its first emission counts, and an
            // empty stream becomes an error. Failures are only logged, leaving the remote list
            // null.
            mRequestHolder.set(CommonHttpApi.getSuggestTopics()
                    .firstOrError()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(remoteTags -> {
                        mRemoteTags = remoteTags;
                        DynamicTopicView dynamicTagView = getDynamicTagView();
                        if (dynamicTagView != null) {
                            dynamicTagView.rebuildItems();
                        }
                    }, Timber::e));
        }

    }

    public interface OnTagSelectedChangedListener {
        void onTagSelectedChanged(DynamicTopicView dynamicTagView);
    }

    private OnTagSelectedChangedListener mOnTagSelectedChangedListener;

    /**
     * Fired after an accepted chip toggle and after every setTagSelected call.
     */
    private void notifyTagSelectedChanged() {
        if (mOnTagSelectedChangedListener != null) {
            mOnTagSelectedChangedListener.onTagSelectedChanged(this);
        }
    }

    /**
     * Holds a single listener; passing null stops notifications.
     */
    public void setOnTagSelectedChangedListener(OnTagSelectedChangedListener listener) {
        mOnTagSelectedChangedListener = listener;
    }

}
