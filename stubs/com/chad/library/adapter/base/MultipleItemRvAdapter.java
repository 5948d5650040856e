// Stand-in for com.chad.library.adapter.base (BaseRecyclerViewAdapterHelper 2.x): a small working replacement written from this app's calls.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.util.ProviderDelegate;

import java.util.List;

/**
 * An adapter whose rows are drawn by item providers, one per view type. Subclasses map each item
 * to its view type and register the providers in registerItemProvider, which finishInitialize
 * runs.
 */
public abstract class MultipleItemRvAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {

    protected ProviderDelegate mProviderDelegate;

    public MultipleItemRvAdapter(@Nullable List<T> data) {
        super(data);
    }

    public void finishInitialize() {
        mProviderDelegate = new ProviderDelegate();
        registerItemProvider();
    }

    protected abstract int getViewType(T t);

    public abstract void registerItemProvider();

    @SuppressWarnings("unchecked")
    private BaseItemProvider<T, V> provider(int viewType) {
        BaseItemProvider<T, V> provider = mProviderDelegate.getItemProviders().get(viewType);
        if (provider == null) {
            throw new IllegalStateException("no item provider for view type " + viewType);
        }
        return provider;
    }

    @Override
    int getDefItemViewType(int position) {
        return getViewType(mData.get(position));
    }

    @SuppressWarnings("unchecked")
    @Override
    V onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return (V) new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(provider(viewType).layout(), parent, false));
    }

    @Override
    void convert(V helper, T item, int position) {
        provider(helper.getItemViewType()).convert(helper, item, position);
    }

    @Override
    void onItemViewClick(V helper, int position) {
        provider(helper.getItemViewType()).onClick(helper, mData.get(position), position);
    }
}
