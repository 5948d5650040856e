/*
 * A horizontal row of PublishTab views, one per title, that keeps one tab selected and reports
 * clicks by index. A boolean read from XML at construction chooses the layout: tabs split the row
 * evenly, or each tab wraps its title with a fixed gap. setTitles builds the tabs and the initial
 * selection. Each tab's click handler first tells the listener, then walks the shared tab list so
 * that only the clicked tab stays selected.
 */
package com.evnotec.xiaomaiquan.moudle.user.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.widget.tab.PublishTab;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称: MyTabLayoutView
 * 用途描述: 自定义的 标签栏布局 支持个数 均分和不均分
 */
public class MyTabLayoutView extends LinearLayout {

    /**
     * When true, each tab gets zero width and weight 1 so the row splits evenly. When false, each
     * tab wraps its title and gets a 20dp right margin.
     */
    private boolean mTabSpaceEqual;
    private OnTabSelectListener onTabSelectListener;
    /**
     * Tabs in the order they were built; every click handler scans this list to move the
     * selection.
     */
    private List<PublishTab>  publishTabs=new ArrayList<>();


    public MyTabLayoutView(Context context) {
        super(context);
        initView(context,null);
    }

    public MyTabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public MyTabLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    /**
     * The one-argument constructor passes null attrs, so the styled attributes fall back to
     * defaults and mTabSpaceEqual stays false.
     */
    private void initView(Context context, AttributeSet attrs){
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.MyTabLayoutView);
        // Index 0 is the first attribute of the MyTabLayoutView styleable; it is false when unset.
        mTabSpaceEqual=typedArray.getBoolean(0,false);
        typedArray.recycle();
    }

    /**
     * @param titles 标题
     * @param defaultSelectedPosition 默认选中的位置
     */
    public void setTitles(List<String> titles,final int defaultSelectedPosition){
        // A defaultSelectedPosition outside 0..titles.size()-1 leaves every tab unselected until
        // the first click.
        for (int i = 0; i < titles.size(); i++) {
            // A per-iteration copy of the index, so each click handler reports its own position
            // rather than the final loop value.
            final int tabIndex=i;
            final PublishTab publishTab=new PublishTab(getContext());
            LayoutParams layoutParams=null;
            if(mTabSpaceEqual){
                // Zero width with weight 1 shares the row equally; three tabs in a 300px row get
                // 100px each.
                layoutParams=new LayoutParams(0,LayoutParams.MATCH_PARENT,1);
            }else {
                layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
            }
            if(!mTabSpaceEqual){
                layoutParams.rightMargin= DensityUtils.dp2px(20);
            }
            layoutParams.gravity= Gravity.CENTER;
            publishTab.setTilte(titles.get(i));
            publishTab.setSelectColor(ContextCompat.getColor(getContext(),R.color.C333333));
            publishTab.setUnSelectColor(ContextCompat.getColor(getContext(), R.color.C909090));
            publishTab.setLinColor(ContextCompat.getColor(getContext(), R.color.C333333));
            publishTab.setLayoutParams(layoutParams);

            if(defaultSelectedPosition==i){
                publishTab.setSelected(true);
            }else {
                publishTab.setSelected(false);
            }

            addView(publishTab,i);
            publishTabs.add(publishTab);
            publishTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the selection changes, so while it runs the views
                    // still show the previous selection.
                    if(onTabSelectListener!=null){
                        onTabSelectListener.onTabSelect(tabIndex);
                    }

                    for (int j = 0; j < publishTabs.size(); j++) {
                        // Compares by reference against the tab this handler was built for, not by
                        // index.
                        if(publishTabs.get(j)==publishTab){
                            publishTabs.get(j).setSelected(true);
                        }else {
                            publishTabs.get(j).setSelected(false);
                        }
                    }

                }
            });
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
        this.onTabSelectListener = onTabSelectListener;
    }

    public interface OnTabSelectListener{
        void onTabSelect(int position);
    }
}
