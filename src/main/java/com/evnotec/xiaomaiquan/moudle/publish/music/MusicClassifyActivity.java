/*
 * Shows the music categories as a vertical list, and tapping a row opens MusicListActivity for
 * that category's id and name. The screen registers itself with MusicFinic when its data is set
 * up. The close button simply finishes it.
 */
package com.evnotec.xiaomaiquan.moudle.publish.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.base.baseData.BaseDataProvider;
import com.evnotec.xiaomaiquan.bean.MusicCateBean;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.moudle.publish.holder.MusicAllClassifyAdapter;
import com.evnotec.xiaomaiquan.utils.finic.MusicFinic;

import java.util.ArrayList;
import java.util.List;

public class MusicClassifyActivity extends XMLBaseActivity {


    private RecyclerView mPullRecyclerView;
    private View btn_close;
    private MusicAllClassifyAdapter adapter;


    /**
     * Launches the screen from any Activity; it takes no extras.
     */
    public static void start(Activity context) {
        Intent starter = new Intent(context, MusicClassifyActivity.class);
        context.startActivity(starter);
    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_music_classify);
    }

    @Override
    protected void initView() {
        mPullRecyclerView = (RecyclerView) getView(R.id.mPullRecyclerView);
        btn_close = getView(R.id.btn_close);
    }


    @Override
    protected void initLinstener() {

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        MusicFinic.add(this);

        // The categories are read from data already held by BaseDataProvider, so this screen makes
        // no request of its own.
        List<MusicCateBean> list=BaseDataProvider.getInstance().getData().music_cate;


        adapter=new MusicAllClassifyAdapter();
        mPullRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPullRecyclerView.setAdapter(adapter);

        adapter.syncDatas((ArrayList<MusicCateBean>)list);

        adapter.setOnItemClickListener(new EasyRecycleViewAdapter.OnItemClickListener<MusicCateBean>() {
            @Override
            public void OnItemClick(MusicCateBean musicCateBean, int position) {

                // Passes the category id and name on as extras so the list screen can request that
                // category's songs and show its title.
                MusicListActivity.start(MusicClassifyActivity.this,musicCateBean.category_id,musicCateBean.category_name);
            }
        });
    }


}
