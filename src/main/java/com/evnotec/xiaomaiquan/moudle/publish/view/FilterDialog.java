/*
 * Shows the color filters in a horizontal list inside a BaseChooser dialog and relays item and
 * blank-area taps to listeners the owner sets. initData builds the adapter over the shared
 * filterData list; it relies on initView having found the views first. If the list is still empty,
 * a background task loads filter names, then on the UI thread it fills the list with an empty
 * entry at index 0 and notifies the adapter. onDestroy cancels a task that is still running.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.moudle.publish.bean.EffectInfo;
import com.evnotec.xiaomaiquan.moudle.publish.listener.OnBlanckViewClickListener;
import com.evnotec.xiaomaiquan.moudle.publish.listener.OnFilterItemClickListener;
import com.evnotec.xiaomaiquan.moudle.publish.record.FilterAdapter;
import com.evnotec.xiaomaiquan.moudle.publish.util.Common;
import com.evnotec.xiaomaiquan.widget.dialog.BaseChooser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FilterDialog extends BaseChooser {

    private OnFilterItemClickListener mOnFilterItemClickListener;
    private RecyclerView mRecyclerView;
    private View blank_view;
    private OnBlanckViewClickListener onBlanckViewClickListener;

    private ContentLoadingProgressBar contentProgress;
    private AsyncTask<Void, String, List<String>> filterLoadTask;
    private FilterAdapter filterAdapter;
    /**
     * The adapter receives this same list instance, so updates must change it in place rather than
     * assign a new list.
     */
    private List<String> filterData = new ArrayList<>();
    /**
     * Read only in initData, so setting it after the list is built does not move the selection.
     */
    private int filterPosition;

    @Override
    protected void initView(View view) {
        blank_view = getView(R.id.blank_view);
        mRecyclerView = (RecyclerView) getView(R.id.mRecyclerView);
        contentProgress = (ContentLoadingProgressBar) getView(R.id.content_progress);
    }

    @Override
    protected void initListener() {
        blank_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBlanckViewClickListener != null) {
                    onBlanckViewClickListener.onBlankClick();
                }
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initData() {
        initProgressView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(getContext(), filterData);
        filterAdapter.setSelectedPosition(filterPosition);
        mRecyclerView.setAdapter(filterAdapter);
        // The relay reads mOnFilterItemClickListener at click time, so a listener set after
        // initData still receives taps.
        filterAdapter.setOnItemClickListener(new OnFilterItemClickListener() {
            @Override
            public void onItemClick(EffectInfo data, int position) {
                if (mOnFilterItemClickListener != null) {
                    mOnFilterItemClickListener.onItemClick(data, position);
                }
            }
        });

        // When the list was filled earlier, no task starts and the view refreshes straight away;
        // the null check cannot pass, since the field starts as an empty list.
        if (filterData == null || filterData.size() == 0) {
            filterLoadTask = new FilterDataLoadingTask(this);
            filterLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            notifyDataChange();
        }
    }

    private void initProgressView() {
        contentProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.C909090), PorterDuff.Mode.MULTIPLY);
        progressLoading();
    }

    private void progressLoading() {
        // The spinner hides after 3000 ms whether or not loading has finished; notifyDataChange
        // may hide it sooner.
        contentProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentProgress.hide();
            }
        }, 3000);
    }

    /*******************************************************************
     ***************************** 滤镜相关 *****************************
     *******************************************************************/

    private void notifyDataChanged(List<String> data) {
        filterData.clear();
        filterData.addAll(data);
        // For example, loaded names ["a", "b"] become ["", "a", "b"], so position 0 is the empty
        // entry ahead of every loaded filter.
        filterData.add(0, "");
        notifyDataChange();
    }

    /**
     * Needs filterAdapter, which exists only after initData has run.
     */
    public void notifyDataChange() {
        if (contentProgress != null) {
            contentProgress.hide();
        }
        updateRecyclerState();
        filterAdapter.notifyDataSetChanged();
    }

    private void updateRecyclerState() {
        // An empty list hides the recycler rather than showing a blank strip.
        if (filterData == null || filterData.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void setOnBlankClickListener(OnBlanckViewClickListener onBlanckViewClickListener) {
        this.onBlanckViewClickListener = onBlanckViewClickListener;
    }

    public void setOnFilterListItemClickListener(OnFilterItemClickListener onFilterItemClickListener) {
        mOnFilterItemClickListener = onFilterItemClickListener;
    }

    public void setFilterPosition(int filterPosition) {
        this.filterPosition = filterPosition;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (filterLoadTask != null) {
            // A cancelled AsyncTask runs onCancelled rather than onPostExecute, so a destroyed
            // dialog is never updated.
            filterLoadTask.cancel(true);
            filterLoadTask = null;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_filter_layout;
    }

    /**
     * Static, holding the dialog only weakly, so a pending load does not keep a closed dialog in
     * memory.
     */
    private static class FilterDataLoadingTask extends AsyncTask<Void, String, List<String>> {

        private WeakReference<FilterDialog> contextWeakReference;

        FilterDataLoadingTask(FilterDialog filterDialog) {
            contextWeakReference = new WeakReference<>(filterDialog);
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            // Runs on a thread-pool worker; only onPostExecute touches the views.
            return Common.getColorFilterList();
        }

        @Override
        protected void onPostExecute(List<String> data) {
            super.onPostExecute(data);
            FilterDialog view = contextWeakReference.get();
            // If the dialog has already been collected, the loaded list is dropped.
            if (view != null) {
                view.notifyDataChanged(data);
            }
        }
    }
}
