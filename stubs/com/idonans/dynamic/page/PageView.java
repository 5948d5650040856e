// Stand-in for com.idonans.dynamic (idonans dynamic library): a small working replacement written from this app's calls.
package com.idonans.dynamic.page;

import androidx.annotation.NonNull;

import java.util.Collection;

/**
 * What a PagePresenter tells its view: the first page and the following pages, each with its
 * loading, empty and failed states.
 */
public interface PageView<E> {

    void showInitLoading();

    void hideInitLoading();

    void onInitDataLoad(@NonNull Collection<E> items);

    void onInitDataEmpty();

    void onInitDataLoadFail(@NonNull Throwable error);

    void showNextPageLoading();

    void onNextPageDataLoad(@NonNull Collection<E> items);

    void onNextPageDataEmpty();

    void onNextPageDataLoadFail(@NonNull Throwable error);

}
