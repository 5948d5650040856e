/*
 * First screen of the feedback flow: it requests the top-level feedback categories through
 * FrrdBackPresenter and lists them with FeedBackAdapter. Tapping a category opens
 * FeedbackNextActivity with that FeedBean and the user id this activity was started with, so the
 * id is passed along from screen to screen. The list is built only when the presenter reports
 * success.
 */
package com.evnotec.xiaomaiquan.moudle.setting.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.OnRequestCallBackListener;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.moudle.setting.bean.FeedBackBean;
import com.evnotec.xiaomaiquan.moudle.setting.bean.FeedBean;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.finic.FeedFinic;

import java.util.ArrayList;

public class FeedbackActivity extends XMLBaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

   /**
    * Stores the id under "user_id_20190619"; the other start method leaves it out, and readers
    * then get 0.
    */
   public static void start(Context context,long userId) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("user_id_20190619", userId);
        context.startActivity(intent);
    }
    private RecyclerView mRecyclerView;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initView() {
        mRecyclerView = ((RecyclerView) getView(R.id.mRecyclerView));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        /**
         * 设置状态栏黑色字体图标，
         */
        StatusBarUtil.StatusBarLightMode(this);
        // Registers this screen with FeedFinic, as FeedbackNextActivity does with its own
        // instance.
        FeedFinic.add(this);
        final FrrdBackPresenter frrdBackPresenter=new FrrdBackPresenter(getContext());
        // The listener is attached right after the request is made, and results reach showData
        // through it.
        frrdBackPresenter.getData(2);
        frrdBackPresenter.setOnRequestCallBackListener(new OnRequestCallBackListener<FeedBackBean>() {
            @Override
            public void onSuccess(FeedBackBean data) {
                showData(data);
            }

            // On failure no adapter is set, so the list stays empty.
            @Override
            public void onError(Throwable e) {

            }

        });
    }

    /**
     * Builds a fresh adapter on each call, so a second success replaces the list rather than
     * adding to it.
     */
    private void showData(FeedBackBean data) {
        final FeedBackAdapter adapter=new FeedBackAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        // datalist must be an ArrayList at runtime, or this cast throws.
        adapter.syncDatas((ArrayList<FeedBean>) data.datalist);
        adapter.setOnItemClickListener(new EasyRecycleViewAdapter.OnItemClickListener<FeedBean>() {
            @Override
            public void OnItemClick(FeedBean bean, int position) {
                // The id is read from the intent at click time and is 0 when the screen was
                // started without one.
                long user_id_20190619 = getIntent().getLongExtra("user_id_20190619", 0);
                FeedbackNextActivity.start(getContext(),bean,user_id_20190619);
            }
        });
    }
}
