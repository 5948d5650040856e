// Stand-in for com.chad.library.adapter.base (BaseRecyclerViewAdapterHelper 2.x): a small working replacement written from this app's calls.
package com.chad.library.adapter.base.util;

import android.util.SparseArray;

import com.chad.library.adapter.base.provider.BaseItemProvider;

/**
 * The item providers of an adapter, by view type.
 */
public class ProviderDelegate {

    private final SparseArray<BaseItemProvider> mProviders = new SparseArray<>();

    public void registerProvider(BaseItemProvider provider) {
        mProviders.put(provider.viewType(), provider);
    }

    public SparseArray<BaseItemProvider> getItemProviders() {
        return mProviders;
    }
}
