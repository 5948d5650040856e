/*
 * Shows a location search dialog over a parent view: the user types a place name, an AMap POI
 * search runs within the given city code, results page into a list, and tapping one reports it to
 * the listener. The outer class builds the ViewDialog and then a SearchPickView, which binds the
 * dialog's content views and turns input into searches. Each non-empty query replaces the current
 * PoiSearchFetcher, which runs the query on an io thread and calls back into SearchPickView on the
 * main thread. Reaching the list end asks the same fetcher for its next page. hide() closes
 * SearchPickView before hiding the dialog.
 */
package com.evnotec.xiaomaiquan.common.locationpicker;

import android.app.Activity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.common.collect.Lists;
import com.idonans.backstack.ViewBackLayer;
import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.DisposableHolder;
import com.idonans.lang.WeakAbortSignal;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.IOUtil;
import com.idonans.lang.util.SystemUtil;
import com.idonans.lang.util.ViewUtil;
import com.jakewharton.rxbinding3.widget.RxTextView;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.StringLengthInputFilter;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.Host;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.utils.TipUtil;
import com.evnotec.xiaomaiquan.widget.systeminsets.SoftKeyboardListenerLayout;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * 位置搜索弹出窗
 */
public class LocationPickerSearchDialog implements ViewBackLayer.OnBackPressedListener {

    private static final boolean DEBUG = Debug.isDebugWidget();

    private final Activity mActivity;
    private final LayoutInflater mInflater;
    /**
     * Created in the constructor before SearchPickView, whose constructor binds to this dialog's
     * content view.
     */
    private ViewDialog mViewDialog;
    private SearchPickView mSearchPickView;

    @Nullable
    private OnSimpleLocationPickListener mOnSimpleLocationPickListener;

    /**
     * Runs the searches for one query and delivers results to a SearchPickView until aborted; each
     * new query gets a new fetcher, so page state never mixes between queries.
     */
    private static class PoiSearchFetcher extends WeakAbortSignal {

        /**
         * Holds this fetcher's in-flight request; requestFirstPage and setAbort both clear it.
         */
        private final DisposableHolder mRequestHolder = new DisposableHolder();
        private final String mSearchText;
        private final String mCityCode;
        private final int mPageSize = 20;
        /**
         * Index of the last page loaded: -1 until the first page succeeds, then 0, then one more
         * after each successful next page; a failed request leaves it unchanged.
         */
        private int mPageNo = -1;

        public PoiSearchFetcher(SearchPickView searchPickView, String searchText, String cityCode) {
            super(searchPickView);
            mSearchText = searchText;
            mCityCode = cityCode;
        }

        /**
         * Loads page one for the query: the list is emptied first, the search runs on an io
         * thread, and on success the items replace the list and mPageNo becomes 0.
         */
        public void requestFirstPage() {
            mRequestHolder.clear();
            SearchPickView searchPickView = getSearchPickView();
            if (searchPickView == null) {
                return;
            }
            // Empties the list before the request, so results of a previous query are not shown
            // while this one runs.
            searchPickView.showStartLocationLoading();
            // Single.just(this) only starts the chain; the search runs inside map, which
            // subscribeOn moves off the main thread, while observeOn brings both callbacks back to
            // it.
            mRequestHolder.set(Single.just(this)
                    .map(new Function<PoiSearchFetcher, PoiResult>() {
                        @Override
                        public PoiResult apply(PoiSearchFetcher poiSearchFetcher) throws Exception {
                            PoiSearch.Query query = new PoiSearch.Query(mSearchText, null, mCityCode);
                            query.setPageSize(mPageSize);
                            query.setPageNum(0);
                            PoiSearch poiSearch = new PoiSearch(ContextUtil.getContext(), query);
                            return poiSearch.searchPOI();
                        }
                    })
                    .map(new Function<PoiResult, List<UnionTypeDataObject>>() {
                        @Override
                        public List<UnionTypeDataObject> apply(PoiResult poiResult) throws Exception {
                            List<UnionTypeDataObject> result = new ArrayList<>();
                            List<PoiItem> poiItems = poiResult.getPois();
                            if (poiItems != null) {
                                for (PoiItem item : poiItems) {
                                    // Each POI becomes a list item tagged with the same view type
                                    // used for next pages, and the query is passed so the matching
                                    // part of its title is colored.
                                    result.add(new UnionTypeDataObject(6, new DataObject<>(SimpleLocation.valueOf(item, mSearchText))));
                                }
                            }
                            return result;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<UnionTypeDataObject>>() {
                        @Override
                        public void accept(List<UnionTypeDataObject> unionTypeDataObjects) throws Exception {
                            // The view is looked up again on the main thread because the fetcher
                            // may have been aborted while the search ran; in that case the result
                            // is dropped.
                            SearchPickView searchPickView = getSearchPickView();
                            if (searchPickView == null) {
                                return;
                            }
                            mPageNo = 0;
                            searchPickView.showStartLocation(unionTypeDataObjects);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Timber.e(throwable);
                            SearchPickView searchPickView = getSearchPickView();
                            if (searchPickView == null) {
                                return;
                            }
                            // On failure mPageNo stays -1, so a later load-more request ends the
                            // list instead of searching.
                            searchPickView.showStartLocationError(throwable);
                        }
                    })
            );
        }

        /**
         * Loads the page after mPageNo and appends it; an empty page ends the list through
         * showNextPageLocation.
         */
        public void requestNextPageLocation() {
            // No first page yet (still loading or failed): reports an empty page, which makes the
            // adapter show its end-of-list state instead of searching.
            if (mPageNo < 0) {
                mRequestHolder.clear();
                SearchPickView searchPickView = getSearchPickView();
                if (searchPickView == null) {
                    return;
                }
                searchPickView.showNextPageLocation(Lists.newArrayList());
                return;
            }

            mRequestHolder.set(Single.just(this)
                    .map(new Function<PoiSearchFetcher, PoiResult>() {
                        @Override
                        public PoiResult apply(PoiSearchFetcher poiSearchFetcher) throws Exception {
                            // Example: after the first page mPageNo is 0, so this asks for page 2;
                            // on success mPageNo becomes 1 and the next call asks for page 3.
                            PoiSearch.Query query = new PoiSearch.Query(mSearchText, null, mCityCode);
                            query.setPageSize(mPageSize);
                            // SDK pages count from 1 (0 is read as 1), so the first page was page 1.
                            query.setPageNum(mPageNo + 2);
                            PoiSearch poiSearch = new PoiSearch(ContextUtil.getContext(), query);
                            return poiSearch.searchPOI();
                        }
                    })
                    .map(new Function<PoiResult, List<UnionTypeDataObject>>() {
                        @Override
                        public List<UnionTypeDataObject> apply(PoiResult poiResult) throws Exception {
                            List<UnionTypeDataObject> result = new ArrayList<>();
                            List<PoiItem> poiItems = poiResult.getPois();
                            if (poiItems != null) {
                                for (PoiItem item : poiItems) {
                                    result.add(new UnionTypeDataObject(6, new DataObject<>(SimpleLocation.valueOf(item, mSearchText))));
                                }
                            }
                            return result;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<UnionTypeDataObject>>() {
                        @Override
                        public void accept(List<UnionTypeDataObject> unionTypeDataObjects) throws Exception {
                            SearchPickView searchPickView = getSearchPickView();
                            if (searchPickView == null) {
                                return;
                            }
                            // Counted only on success, so a failed page is asked for again on the
                            // next load-more.
                            mPageNo++;
                            searchPickView.showNextPageLocation(unionTypeDataObjects);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Timber.e(throwable);
                            SearchPickView searchPickView = getSearchPickView();
                            if (searchPickView == null) {
                                return;
                            }
                            searchPickView.showNextPageLocationError(throwable);
                        }
                    })
            );
        }

        /**
         * Returns the bound view, or null once isAbort() reports true, so every callback can drop
         * its result with one null check.
         */
        @Nullable
        private SearchPickView getSearchPickView() {
            Object object = getObject();
            if (isAbort()) {
                object = null;
            }
            return (SearchPickView) object;
        }

        /**
         * Besides raising the abort flag, clears the held request so an aborted search no longer
         * holds a subscription.
         */
        @Override
        public void setAbort() {
            super.setAbort();
            mRequestHolder.clear();
        }
    }

    /**
     * Builds the dialog first and the SearchPickView second; reversing them would bind views from
     * a dialog that does not exist yet.
     */
    public LocationPickerSearchDialog(Activity activity, ViewGroup parent, String cityCode) {
        mActivity = activity;
        mInflater = activity.getLayoutInflater();
        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_location_picker_search_dialog)
                .setOnBackPressedListener(this)
                .setParentView(parent)
                .setOnHideListener(cancel -> {
                    // Hiding the dialog by any route also hides the keyboard for the search input.
                    if (mSearchPickView != null) {
                        SystemUtil.hideSoftKeyboard(mSearchPickView.mSearchInput);
                    }
                })
                .dimBackground(false)
                .create();
        mSearchPickView = new SearchPickView(cityCode);
    }

    public void show() {
        mViewDialog.show();
    }

    /**
     * Closes SearchPickView first, which disposes the input subscriptions and aborts any search,
     * then hides the dialog.
     */
    public void hide() {
        IOUtil.closeQuietly(mSearchPickView);
        mViewDialog.hide(false);
    }

    public void setOnSimpleLocationPickListener(@Nullable OnSimpleLocationPickListener onSimpleLocationPickListener) {
        mOnSimpleLocationPickListener = onSimpleLocationPickListener;
    }

    /**
     * Owns the dialog's views, the list adapter and the current fetcher; it receives the fetcher
     * callbacks and is the Closeable that hide() shuts down.
     */
    class SearchPickView implements Closeable {
        @Nullable
        private PoiSearchFetcher mPoiSearchFetcher;
        private final String mCityCode;
        @BindView(R.id.soft_keyboard_listener_layout)
        SoftKeyboardListenerLayout mSoftKeyboardListenerLayout;
        @BindView(R.id.top_bar_close)
        View mTopBarClose;
        @BindView(R.id.btn_cancel)
        TextView mBtnCancel;
        @BindView(R.id.search_input)
        EditText mSearchInput;
        @BindView(R.id.recycler_view)
        RecyclerView mRecyclerView;
        private UnionTypeAdapter mDataAdapter;

        /**
         * Subscription that searches when the keyboard action key is pressed.
         */
        private final DisposableHolder mSearchInputActionHolder = new DisposableHolder();
        /**
         * Subscription that runs the debounced search-as-you-type.
         */
        private final DisposableHolder mSearchInputHolder = new DisposableHolder();

        private SearchPickView(final String cityCode) {
            // Binding must come first: every BindView field is null until this call fills it from
            // the dialog content.
            ButterKnife.bind(this, mViewDialog.getContentView());
            mCityCode = cityCode;
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
            mRecyclerView.setHasFixedSize(true);

            mDataAdapter = new UnionTypeAdapter(Host.Factory.create(mActivity), mRecyclerView);
            mDataAdapter.setEmptyView(R.layout.empty_view_none_of_location_search_result, mRecyclerView);
            // The empty layout stays off until a first page arrives, so no no-result view shows
            // before any search.
            mDataAdapter.isUseEmpty(false);
            // Load-more fires when the list is five items from its end.
            mDataAdapter.setPreLoadNumber(5);
            mDataAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    if (DEBUG) {
                        Timber.v("mDataAdapter#onLoadMoreRequested");
                    }

                    // No active query, for example after the text was cleared: the list ends at
                    // once.
                    if (mPoiSearchFetcher == null) {
                        mDataAdapter.loadMoreEnd();
                    } else {
                        mPoiSearchFetcher.requestNextPageLocation();
                    }
                }
            }, mRecyclerView);
            mDataAdapter.enableLoadMoreEndClick(true);
            mDataAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (DEBUG) {
                        Timber.v("mDataAdapter onItemClick position:%s", position);
                    }

                    UnionTypeDataObject unionTypeDataObject = mDataAdapter.getItem(position);
                    // A true return from the listener hides the dialog and false keeps it open for
                    // another pick; with no listener the dialog just hides.
                    if (mOnSimpleLocationPickListener != null) {
                        if (mOnSimpleLocationPickListener.onSimpleLocationPick((SimpleLocation) unionTypeDataObject.dataObject.object)) {
                            hide();
                        }
                    } else {
                        Timber.v("SearchPickView ignore mDataAdapter onItemClick just hide. mOnSimpleLocationPickListener is null");
                        hide();
                    }
                }
            });

            mRecyclerView.setAdapter(mDataAdapter);

            ViewUtil.onClick(mTopBarClose, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onBackPressed() in this class always returns false, so these clicks always
                    // fall through to hide().
                    if (onBackPressed()) {
                        return;
                    }
                    hide();
                }
            });

            ViewUtil.onClick(mBtnCancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBackPressed()) {
                        return;
                    }
                    hide();
                }
            });

            mSearchInput.setFilters(new InputFilter[]{new StringLengthInputFilter(30, true)});
            // Pressing the keyboard action key searches right away with the trimmed text, skipping
            // the debounce used below.
            mSearchInputActionHolder.set(RxTextView.editorActions(mSearchInput)
                    .map(new Function<Integer, String>() {
                        @Override
                        public String apply(Integer integer) throws Exception {
                            if (DEBUG) {
                                Timber.v("integer:%s", integer);
                            }
                            return mSearchInput.getText().toString().trim();
                        }
                    })
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // The old fetcher is aborted before anything else, so its late results
                            // cannot land in the list of the new query.
                            if (mPoiSearchFetcher != null) {
                                mPoiSearchFetcher.setAbort();
                                mPoiSearchFetcher = null;
                            }

                            // An empty query only hides the keyboard; the list keeps what it
                            // shows.
                            if (TextUtils.isEmpty(s)) {
                                Timber.v("ignore empty search text on action");
                                SystemUtil.hideSoftKeyboard(mSearchInput);
                                return;
                            }

                            mPoiSearchFetcher = new PoiSearchFetcher(SearchPickView.this, s, mCityCode);
                            mPoiSearchFetcher.requestFirstPage();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Timber.e(throwable);
                        }
                    })
            );

            // Searches as the user types, but only after the text has stayed unchanged for 1000
            // ms: typing 'ca' then 'caf' within that second searches only 'caf'. debounce emits
            // off the main thread, hence the switch back before the adapter is touched.
            mSearchInputHolder.set(RxTextView.textChanges(mSearchInput)
                    .debounce(1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Function<CharSequence, String>() {
                        @Override
                        public String apply(CharSequence charSequence) throws Exception {
                            return charSequence != null ? String.valueOf(charSequence).trim() : "";
                        }
                    })
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            if (mPoiSearchFetcher != null) {
                                mPoiSearchFetcher.setAbort();
                                mPoiSearchFetcher = null;
                            }

                            // Turns the empty view off while the next query is pending, and
                            // refreshes so an empty view already shown goes away at once.
                            mDataAdapter.isUseEmpty(false);
                            mDataAdapter.notifyDataSetChanged();

                            // Cleared text stops here after aborting the old search, leaving any
                            // previous results listed.
                            if (TextUtils.isEmpty(s)) {
                                Timber.v("ignore empty search text on text change");
                                return;
                            }

                            mPoiSearchFetcher = new PoiSearchFetcher(SearchPickView.this, s, mCityCode);
                            mPoiSearchFetcher.requestFirstPage();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Timber.e(throwable);
                        }
                    })
            );

            // The keyboard is shown after a 200 ms delay and only if the input still has focus.
            mSearchInput.requestFocus();
            mSearchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSearchInput.isFocused()) {
                        SystemUtil.showSoftKeyboard(mSearchInput);
                    }
                }
            }, 200);

            // Touches at or below the top of the list hide the keyboard. Example: with the list
            // top at screen y 300, a touch at raw y 450 hides it, but one at 120 on the search bar
            // does not.
            mSoftKeyboardListenerLayout.setOnDispatchTouchEventListener(event -> {
                int[] contentViewLocation = new int[2];
                mRecyclerView.getLocationOnScreen(contentViewLocation);
                if (event.getRawY() >= contentViewLocation[1]) {
                    // 触摸列表区域时隐藏键盘
                    SystemUtil.hideSoftKeyboard(mSearchInput);
                }
            });
        }

        /**
         * Result of page one: turns the empty view on, so a query with no POIs shows the no-result
         * layout.
         */
        public void showStartLocation(List<UnionTypeDataObject> result) {
            mDataAdapter.isUseEmpty(true);
            mDataAdapter.setNewData(result);
        }

        /**
         * Empties the list while page one loads.
         */
        public void showStartLocationLoading() {
            mDataAdapter.setNewData(Lists.<UnionTypeDataObject>newArrayList());
        }

        /**
         * Only shows a tip; the fetcher's mPageNo stays -1.
         */
        public void showStartLocationError(Throwable throwable) {
            TipUtil.showNetworkOrServerError(throwable, null);
        }

        /**
         * An empty page marks the end of the list; otherwise the items are appended and load-more
         * is re-armed.
         */
        public void showNextPageLocation(List<UnionTypeDataObject> result) {
            if (result.isEmpty()) {
                mDataAdapter.loadMoreEnd();
                return;
            }
            mDataAdapter.addData(result);
            mDataAdapter.loadMoreComplete();
        }

        /**
         * Marks load-more as failed in the adapter and shows an error tip; the fetcher's page
         * number stays unchanged for the retry.
         */
        public void showNextPageLocationError(Throwable throwable) {
            mDataAdapter.loadMoreFail();
            TipUtil.showNetworkOrServerError(throwable, null);
        }

        /**
         * Stops both input subscriptions and aborts the current search; no new search can start
         * afterwards.
         */
        @Override
        public void close() {
            mSearchInputActionHolder.clear();
            mSearchInputHolder.clear();
            if (mPoiSearchFetcher != null) {
                mPoiSearchFetcher.setAbort();
                mPoiSearchFetcher = null;
            }
        }
    }

    /**
     * Never consumes the back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

}
