// Stand-in for com.idonans.dynamic (idonans dynamic library): a small working replacement written from this app's calls.
package com.idonans.dynamic.page;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.idonans.dynamic.DynamicPresenter;
import com.idonans.lang.DisposableHolder;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;

import timber.log.Timber;

/**
 * Loads a first page and then next pages into a PageView. Requests run on the io scheduler and
 * report on the main thread. A first-page request cancels a running next-page request; a
 * next-page request waits for the first page. Without force, a request of the same kind that is
 * still running is not started again.
 * Loading pages before the first one is not part of this stand-in (the app never enables it).
 */
public abstract class PagePresenter<E, V extends PageView<E>> extends DynamicPresenter<V> {

    private final boolean mNextPageEnable;
    private final DisposableHolder mInitRequestHolder = new DisposableHolder();
    private final DisposableHolder mNextPageRequestHolder = new DisposableHolder();
    private boolean mInitRequesting;
    private boolean mNextPageRequesting;

    public PagePresenter(V view, boolean prePageEnable, boolean nextPageEnable) {
        super(view);
        // A true prePageEnable throws in this stub, unlike the library, whose presenter then also
        // loads pages before the first one; here createPrePageRequest is declared but never
        // called.
        if (prePageEnable) {
            throw new UnsupportedOperationException("pre page loading is not supported");
        }
        mNextPageEnable = nextPageEnable;
    }

    public boolean isNextPageEnable() {
        return mNextPageEnable;
    }

    @Nullable
    protected abstract SingleSource<Collection<E>> createInitRequest() throws Exception;

    @Nullable
    protected abstract SingleSource<Collection<E>> createPrePageRequest() throws Exception;

    @Nullable
    protected abstract SingleSource<Collection<E>> createNextPageRequest() throws Exception;

    public void requestInit() {
        requestInit(false);
    }

    public void requestInit(boolean force) {
        V view = getView();
        if (view == null || (mInitRequesting && !force)) {
            return;
        }
        mNextPageRequestHolder.clear();
        mNextPageRequesting = false;
        mInitRequestHolder.clear();
        mInitRequesting = false;

        SingleSource<Collection<E>> request;
        try {
            request = createInitRequest();
        } catch (Throwable e) {
            onInitRequestError(view, e);
            return;
        }
        if (request == null) {
            view.hideInitLoading();
            return;
        }
        mInitRequesting = true;
        view.showInitLoading();
        mInitRequestHolder.set(Single.wrap(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    mInitRequesting = false;
                    V v = getView();
                    if (v != null) {
                        onInitRequestResult(v, items);
                    }
                }, e -> {
                    mInitRequesting = false;
                    V v = getView();
                    if (v != null) {
                        onInitRequestError(v, e);
                    }
                }));
    }

    protected void onInitRequestResult(@NonNull PageView<E> view, @NonNull Collection<E> items) {
        view.hideInitLoading();
        view.onInitDataLoad(items);
        if (items.isEmpty()) {
            view.onInitDataEmpty();
        }
    }

    protected void onInitRequestError(@NonNull PageView<E> view, @NonNull Throwable e) {
        Timber.e(e);
        view.hideInitLoading();
        view.onInitDataLoadFail(e);
    }

    public void requestNextPage(boolean force) {
        V view = getView();
        if (view == null || !mNextPageEnable || mInitRequesting || (mNextPageRequesting && !force)) {
            return;
        }
        mNextPageRequestHolder.clear();
        mNextPageRequesting = false;

        SingleSource<Collection<E>> request;
        try {
            request = createNextPageRequest();
        } catch (Throwable e) {
            onNextPageRequestError(view, e);
            return;
        }
        if (request == null) {
            view.onNextPageDataEmpty();
            return;
        }
        mNextPageRequesting = true;
        view.showNextPageLoading();
        mNextPageRequestHolder.set(Single.wrap(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    mNextPageRequesting = false;
                    V v = getView();
                    if (v != null) {
                        onNextPageRequestResult(v, items);
                    }
                }, e -> {
                    mNextPageRequesting = false;
                    V v = getView();
                    if (v != null) {
                        onNextPageRequestError(v, e);
                    }
                }));
    }

    protected void onNextPageRequestResult(@NonNull PageView<E> view, @NonNull Collection<E> items) {
        view.onNextPageDataLoad(items);
        if (items.isEmpty()) {
            view.onNextPageDataEmpty();
        }
    }

    protected void onNextPageRequestError(@NonNull PageView<E> view, @NonNull Throwable e) {
        Timber.e(e);
        view.onNextPageDataLoadFail(e);
    }

    /**
     * Also cancels the running requests.
     */
    @Override
    public void setAbort() {
        super.setAbort();
        mInitRequestHolder.clear();
        mNextPageRequestHolder.clear();
    }

}
