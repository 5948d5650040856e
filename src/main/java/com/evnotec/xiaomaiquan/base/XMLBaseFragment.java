/*
 * Fragment base that inflates a layout chosen by the subclass in onCreateView, passes the root to
 * initView, and later, in onActivityCreated, calls initData and then initListener. It keeps the
 * attach context and the inflated root, so getContext and getView work from them.
 */
package com.evnotec.xiaomaiquan.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class XMLBaseFragment extends BaseFragment {
    private Context mContext;
    private View contentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false attaches nothing here; the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(getFragmentLayoutId(), container, false);
        initView(contentView);
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initListener();
    }

    protected abstract int getFragmentLayoutId();

    protected abstract void initView(View rootView);

    protected void initData() {
    }

    protected void initListener() {
    }

    @Override
    public Context getContext() {
        // Returns the context stored in onAttach; before the first attach it is null.
        return mContext;
    }

    public <T extends View> T getView(int id) {
        // Usable only after onCreateView has set contentView; called earlier, it throws a
        // NullPointerException.
        return (T) contentView.findViewById(id);
    }
}
