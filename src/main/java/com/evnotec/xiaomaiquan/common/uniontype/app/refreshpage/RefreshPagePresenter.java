/*
 * Runs three kinds of page load (initial, previous, next) as RxJava Singles built by the subclass.
 * Each Single is subscribed on the io scheduler, observed on the main thread, and its subscription
 * is kept in its own DisposableHolder. Once aborted, getView returns null. Each result or error
 * first passes a private method that drops it when there is no view, then a protected overridable
 * method that updates the fragment. Starting a load clears conflicting holders: init clears all
 * three, previous clears init and previous, and next clears init and next. setAbort clears all
 * three.
 */
package com.evnotec.xiaomaiquan.common.uniontype.app.refreshpage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.idonans.lang.DisposableHolder;
import com.idonans.lang.WeakAbortSignal;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import timber.log.Timber;

@SuppressWarnings({"rawtypes", "unchecked"})
@Deprecated
public abstract class RefreshPagePresenter<T extends RefreshPageFragment> extends WeakAbortSignal {

    // Read once when the class loads; it only gates logging.
    private static final boolean DEBUG = Debug.isDebug();

    protected final DisposableHolder mInitRequestHolder = new DisposableHolder();
    protected final DisposableHolder mPrePageRequestHolder = new DisposableHolder();
    protected final DisposableHolder mNextPageRequestHolder = new DisposableHolder();

    public RefreshPagePresenter(@NonNull T view) {
        super(view);
    }

    @Nullable
    public T getView() {
        // After setAbort this returns null even if the fragment is still alive, and that is how
        // every callback detects a discarded presenter.
        return isAbort() ? null : (T) getObject();
    }

    /**
     * 使用 rxjava 加载初始数据 page
     *
     * @param resetView true 将重置视图，一般用于 {@link RefreshPageFragment#onViewCreated(android.view.View, android.os.Bundle)}
     *                  false 将不重置视图，一般用于点击或下拉刷新的事件
     */
    @UiThread
    public void startInitRequest(boolean resetView) {
        if (DEBUG) {
            Timber.v("startInitRequest resetView:%s", resetView);
        }
        // The holders are cleared before the view check, so even an aborted presenter drops its
        // older requests here.
        mInitRequestHolder.clear();
        mPrePageRequestHolder.clear();
        mNextPageRequestHolder.clear();

        T view = getView();
        if (view == null) {
            if (DEBUG) {
                Timber.v("view is null");
            }
            return;
        }

        // Resetting shows the loading empty view and passes a null list. A refresh with false
        // keeps the current items on screen.
        if (resetView) {
            view.setEmptyViewAsLoading();
            view.showInitPageData(null);
        }

        Single<List<UnionTypeDataObject>> initRequest = createInitRequest(view);
        // A null Single from the subclass means no request is made, and the cleared holders leave
        // nothing pending.
        if (initRequest == null) {
            return;
        }

        // The Single's work runs on the io scheduler, and observeOn routes both callbacks to the
        // main thread, which is what the @UiThread dispatch methods expect.
        mInitRequestHolder.set(initRequest.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::dispatchInitRequestResult
                        , this::dispatchInitRequestResultError));
    }

    /**
     * 初始请求数据之后的结果
     */
    private void dispatchInitRequestResult(@Nullable List<UnionTypeDataObject> dataList) {
        T view = getView();
        if (view == null) {
            if (DEBUG) {
                Timber.v("view is null");
            }
            return;
        }

        dispatchInitRequestResult(view, dataList);
    }

    /**
     * 初始请求数据之后的结果
     */
    @UiThread
    protected void dispatchInitRequestResult(@NonNull T view, @Nullable List<UnionTypeDataObject> dataList) {
        // The empty view is switched from loading to default before the data is set, so an empty
        // result shows the default empty view, not the loading one.
        view.finishRefresh();
        view.setEmptyViewAsDefault();

        view.showInitPageData(dataList);
    }

    private void dispatchInitRequestResultError(@NonNull Throwable error) {
        if (DEBUG) {
            Timber.e(error);
        }

        T view = getView();
        if (view == null) {
            if (DEBUG) {
                Timber.v("view is null");
            }
            return;
        }

        dispatchInitRequestResultError(view, error);
    }

    /**
     * 初始请求数据之后出现的错误
     */
    @UiThread
    protected void dispatchInitRequestResultError(@NonNull T view, @NonNull Throwable error) {
        // The list data is left as it was, and only the empty view changes to the failure view.
        view.finishRefresh();
        view.setEmptyViewAsLoadFail();
    }

    /**
     * 使用 rxjava 加载之前的数据 page
     */
    @UiThread
    public void startPrePageRequest() {
        if (DEBUG) {
            Timber.v("startPrePageRequest");
        }
        // The next-page holder is not cleared, so a previous-page load and a next-page load can be
        // in flight together.
        mInitRequestHolder.clear();
        mPrePageRequestHolder.clear();

        T view = getView();
        if (view == null) {
            if (DEBUG) {
                Timber.v("view is null");
            }
            return;
        }

        Single<List<UnionTypeDataObject>> prePageRequest = createPrePageRequest(view);
        if (prePageRequest == null) {
            return;
        }

        mPrePageRequestHolder.set(prePageRequest.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::dispatchPrePageRequestResult
                        , this::dispatchPrePageRequestResultError));
    }

    /**
     * 之前数据的请求结果
     */
    private void dispatchPrePageRequestResult(@Nullable List<UnionTypeDataObject> dataList) {
        T view = getView();
        if (view == null) {
            if (DEBUG) {
                Timber.v("view is null");
            }
            return;
        }

        dispatchPrePageRequestResult(view, dataList);
    }

    /**
     * 之前数据的请求结果
     */
    @UiThread
    protected void dispatchPrePageRequestResult(@NonNull T view, @Nullable List<UnionTypeDataObject> dataList) {
        view.finishRefresh();
        view.setEmptyViewAsDefault();

        // A null or empty earlier page leaves the list unchanged, because showPrePageData ignores
        // it.
        view.showPrePageData(dataList);
    }

    private void dispatchPrePageRequestResultError(@NonNull Throwable error) {
        if (DEBUG) {
            Timber.e(error);
        }

        T view = getView();
        if (view == null) {
            if (DEBUG) {
                Timber.v("view is null");
            }
            return;
        }

        dispatchPrePageRequestResultError(view, error);
    }

    /**
     * 之前数据的请求结果出现的错误
     */
    @UiThread
    protected void dispatchPrePageRequestResultError(@NonNull T view, @NonNull Throwable error) {
        view.finishRefresh();
        view.setEmptyViewAsLoadFail();
    }

    /**
     * 使用 rxjava 加载下一页数据
     */
    @UiThread
    public void startNextPageRequest() {
        if (DEBUG) {
            Timber.v("startNextPageRequest");
        }
        mInitRequestHolder.clear();
        mNextPageRequestHolder.clear();

        T view = getView();
        if (view == null) {
            if (DEBUG) {
                Timber.v("view is null");
            }
            return;
        }

        Single<List<UnionTypeDataObject>> nextPageRequest = createNextPageRequest(view);
        if (nextPageRequest == null) {
            return;
        }

        mNextPageRequestHolder.set(nextPageRequest.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::dispatchNextPageRequestResult
                        , this::dispatchNextPageRequestResultError));
    }

    /**
     * 下一页数据的请求结果
     */
    private void dispatchNextPageRequestResult(@Nullable List<UnionTypeDataObject> dataList) {
        T view = getView();
        if (view == null) {
            if (DEBUG) {
                Timber.v("view is null");
            }
            return;
        }

        dispatchNextPageRequestResult(view, dataList);
    }

    /**
     * 下一页数据的请求结果
     */
    @UiThread
    protected void dispatchNextPageRequestResult(@NonNull T view, @Nullable List<UnionTypeDataObject> dataList) {
        // finishRefresh is not called here, because next-page loads come from the adapter's
        // load-more, not from pull-to-refresh.
        view.setEmptyViewAsDefault();
        view.showNextPageData(dataList);
    }

    private void dispatchNextPageRequestResultError(@NonNull Throwable error) {
        if (DEBUG) {
            Timber.e(error);
        }

        T view = getView();
        if (view == null) {
            if (DEBUG) {
                Timber.v("view is null");
            }
            return;
        }

        dispatchNextPageRequestResultError(view, error);
    }

    /**
     * 下一页数据的请求结果出现的错误
     */
    @UiThread
    protected void dispatchNextPageRequestResultError(@NonNull T view, @NonNull Throwable error) {
        // setLoadMoreFail puts the adapter's load-more footer into its failure state.
        view.setEmptyViewAsLoadFail();
        view.setLoadMoreFail();
    }

    @Override
    public void setAbort() {
        // Once super.setAbort runs, getView returns null, and then all three holders are cleared.
        super.setAbort();

        mInitRequestHolder.clear();
        mPrePageRequestHolder.clear();
        mNextPageRequestHolder.clear();
    }

    /**
     * 请求初始化数据
     *
     * @param view {@link #getView()} 不为 null
     * @return 返回 null 时不执行请求。
     */
    @Nullable
    @UiThread
    protected abstract Single<List<UnionTypeDataObject>> createInitRequest(@NonNull T view);

    /**
     * 请求之前的数据
     *
     * @param view {@link #getView()} 不为 null
     * @return 返回 null 时不执行请求。
     */
    @Nullable
    @UiThread
    protected abstract Single<List<UnionTypeDataObject>> createPrePageRequest(@NonNull T view);

    /**
     * 请求下一页数据
     *
     * @param view {@link #getView()} 不为 null
     * @return 返回 null 时不执行请求。
     */
    @Nullable
    @UiThread
    protected abstract Single<List<UnionTypeDataObject>> createNextPageRequest(@NonNull T view);

}
