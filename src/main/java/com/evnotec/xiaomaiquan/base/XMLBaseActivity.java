/*
 * Activity base that runs a fixed setup sequence after the base onCreate: set the layout, then
 * fragments, views, data with the saved state, and finally listeners. getView casts the result of
 * findViewById to the caller's expected view type.
 */
package com.evnotec.xiaomaiquan.base;

import android.os.Bundle;
import android.view.View;

public abstract class XMLBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        initFragment();
        initView();
        initData(savedInstanceState);
        initLinstener();
    }

    protected abstract void initData(Bundle savedInstanceState);

    protected void initLinstener() {
    }

    protected abstract void initView();

    protected abstract void setContentView();

    protected void initFragment() {
    }

    public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }
}
