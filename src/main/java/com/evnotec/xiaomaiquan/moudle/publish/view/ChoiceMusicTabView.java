/*
 * A tab that shows the chosen music name in a marquee view, and falls back to a fixed prompt when
 * no name is given. Each constructor inflates the layout and sets up the marquee. setText then
 * switches between the scrolling name and the still prompt.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.evnotec.xiaomaiquan.R;

public class ChoiceMusicTabView extends LinearLayout {
    private MarQueeScrollView mMarqueeView;

    public ChoiceMusicTabView(Context context) {
        super(context);
        initView(context, null);
    }

    public ChoiceMusicTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ChoiceMusicTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.publish_choice_music_tab_layout, this);
        mMarqueeView = (MarQueeScrollView) findViewById(R.id.mMarqueeView);
        mMarqueeView.setScrollModle(2);
        mMarqueeView.setTextString("选择音乐");
    }


    public void setText(String name){

        // isEmpty is true for both null and "", so either one restores the prompt and stops the
        // scrolling. Any other name replaces the text and starts scrolling.
        if(TextUtils.isEmpty(name)){
            mMarqueeView.setTextString("选择音乐");
            mMarqueeView.stopScroll();

        }else{
            mMarqueeView.setTextString(name);
            mMarqueeView.startScrollShow();
        }

    }


}
