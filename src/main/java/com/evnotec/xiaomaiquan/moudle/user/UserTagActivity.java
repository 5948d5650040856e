/*
 * Shows a selectable cloud of tags and lets the user open AddTagActivity to create a new one.
 * initData fills a TagAdapter with sample strings and gives it to the TagFlowLayout, which asks
 * the adapter's getView for one RoundTextView per position. Tag clicks go to onTagClick, which
 * refuses a new pick once the layout's selection limit is reached and otherwise restyles the tag
 * from its checked state. Selection changes come back through onSelected and are shown as a toast
 * of the selected positions. initView must run first, because the other setup methods use its
 * views.
 */
package com.evnotec.xiaomaiquan.moudle.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.widget.flowLayout.FlowLayout;
import com.evnotec.xiaomaiquan.widget.flowLayout.TagAdapter;
import com.evnotec.xiaomaiquan.widget.flowLayout.TagFlowLayout;
import com.evnotec.xiaomaiquan.widget.flowLayout.TagView;
import com.evnotec.xiaomaiquan.widget.roundview.RoundTextView;
import com.evnotec.xiaomaiquan.widget.roundview.RoundViewDelegate;
import com.evnotec.xiaomaiquan.widget.toolbar.TitleToolBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UserTagActivity extends XMLBaseActivity {
    private TagFlowLayout mFlowLayout;
    private TitleToolBar mTitleToolBar;
    private RoundTextView add_bt;

    private TagAdapter<String> hotTagAdapter;


    public static void start(Context context) {
        Intent intent = new Intent(context, UserTagActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_tag);
    }

    @Override
    protected void initView() {
        StatusBarUtil.StatusBarLightMode(this);
        mFlowLayout = getView(R.id.mFlowLayout);
        mTitleToolBar = getView(R.id.mTitleToolBar);
        add_bt = getView(R.id.add_bt);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mTitleToolBar.setRight("完成");
        List<String> mVals = new ArrayList<>();
        // Each pass adds two entries, giving 20 in all: "这是一个标签" ten times and "标签0" to "标签9". The
        // strings repeat, so tags are told apart by position only.
        for (int i = 0; i < 10; i++) {
            mVals.add("这是一个标签");
            mVals.add("标签" + i);
        }

        LayoutInflater mInflater = LayoutInflater.from(this);
        hotTagAdapter = new TagAdapter<String>(mVals) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Passing mFlowLayout with attachToRoot false lets the item XML's layout
                // attributes be resolved without adding the view. The cast needs the root of
                // item_tag_layout to be a RoundTextView.
                RoundTextView tv = (RoundTextView) mInflater.inflate(R.layout.item_tag_layout, mFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        };
        mFlowLayout.setAdapter(hotTagAdapter);
    }

    @Override
    protected void initLinstener() {
        mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // The toast shows the set's toString form of the positions, for example "[0, 3]".
                ToastUtils.showShortToast(selectPosSet.toString());
            }
        });
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                TagFlowLayout flowLayout = (TagFlowLayout) parent;
                TagView tagView = (TagView) view;
                RoundTextView textView = (RoundTextView) tagView.getTagView();
                RoundViewDelegate delegate = textView.getDelegate();
                // A max count of -1 means no limit. With a limit of 3 and three tags selected,
                // tapping a fourth, unchecked tag shows the toast and returns before any
                // restyling. Tapping an already checked tag skips this check.
                if (!tagView.isChecked() && flowLayout.getSelectedMaxCount() != -1 && flowLayout.getSelectedView().size() == flowLayout.getSelectedMaxCount()) {
                    ToastUtils.showShortToast("最多添加3个标签");
                    return false;
                }
                // Checked tags get the C333333 background with white text. All others get CF2F4F5
                // with C777777 text.
                if (tagView.isChecked()) {
                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.C333333));
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                } else {
                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.CF2F4F5));
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.C777777));
                }
                return false;
            }
        });
        mTitleToolBar.getRightBt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        add_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isInvalidClick reports this click on v as invalid, it is dropped before
                // AddTagActivity is started.
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                AddTagActivity.start(getContext());
            }
        });
    }
}
