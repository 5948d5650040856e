/*
 * Second screen of the feedback flow: it shows the subcategories of the FeedBean chosen on
 * FeedbackActivity and opens FeedbackSubmitActivity for the one tapped. The bean arrives in the
 * "feed" extra and is read back with getSerializableExtra, so this screen should be launched
 * through start. The user id extra is passed unchanged to the submit screen.
 */
package com.evnotec.xiaomaiquan.moudle.setting.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.moudle.setting.bean.FeedBean;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.finic.FeedFinic;

import java.util.ArrayList;
import java.util.List;

public class FeedbackNextActivity extends XMLBaseActivity {
    public static void start(Context context, FeedBean bean, long user_id_20190619) {
        Intent intent = new Intent(context, FeedbackNextActivity.class);
        intent.putExtra("feed", bean);
        intent.putExtra("user_id_20190619", user_id_20190619);
        context.startActivity(intent);
    }

    private RecyclerView mRecyclerView;
    private FeedBean feedBean;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_feedback_next);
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
        FeedFinic.add(this);
        // Without a "feed" extra this is null and the next line throws, so launching through start
        // is required.
        this.feedBean = (FeedBean) getIntent().getSerializableExtra("feed");
        showData(feedBean.children);
    }

    private void showData(List<FeedBean> children) {
        final FeedBackAdapter adapter=new FeedBackAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        // children must be an ArrayList at runtime for this cast; it is the list restored from the
        // extra.
        adapter.syncDatas((ArrayList<FeedBean>) children);
        adapter.setOnItemClickListener(new EasyRecycleViewAdapter.OnItemClickListener<FeedBean>() {
            @Override
            public void OnItemClick(FeedBean bean, int position) {
                // This is the same extra that start wrote, and it is 0 if the caller passed none.
                long user_id_20190619 = getIntent().getLongExtra("user_id_20190619", 0);
                FeedbackSubmitActivity.start(getContext(),bean,user_id_20190619);
            }
        });
    }
}
