/*
 * Opens the user edit screen from activity_user_edit through the static start method, turns on the
 * light status bar mode and labels the toolbar's right button "保存" (Save). initView must run
 * before initData, which uses the toolbar found there.
 */
package com.evnotec.xiaomaiquan.moudle.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.widget.toolbar.TitleToolBar;

public class UserEditActivity extends XMLBaseActivity {
    private TitleToolBar mTitleToolBar;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserEditActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_edit);
    }

    @Override
    protected void initView() {
        StatusBarUtil.StatusBarLightMode(this);
        mTitleToolBar = getView(R.id.mTitleToolBar);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mTitleToolBar.setRight("保存");
    }
}
