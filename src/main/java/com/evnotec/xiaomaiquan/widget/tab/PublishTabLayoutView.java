/*
 * Groups three PublishTab children into a single-choice tab bar. A click on any one selects it,
 * deselects the other two, and then reports its position to the registered listener. setSelect
 * reuses that click path through performClick, so choosing a tab from code updates the visuals and
 * notifies the listener just as a tap does. Positions are fixed at 0, 1 and 2, in the order words,
 * video, voice.
 */
package com.evnotec.xiaomaiquan.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evnotec.xiaomaiquan.R;

/**
 * 发表按钮
 */
public class PublishTabLayoutView extends LinearLayout implements View.OnClickListener {
    private PublishTab words_kq;
    private PublishTab video_kq;
    private PublishTab voice_kq;

    public PublishTabLayoutView(Context context) {
        super(context);
        initView(context, null);
    }

    public PublishTabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PublishTabLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.publish_tab_view_layout, this);

        words_kq = findViewById(R.id.words_kq);
        video_kq = findViewById(R.id.video_kq);
        voice_kq = findViewById(R.id.voice_kq);

        // Listeners are attached only after the lookups above, since each tab field must be
        // non-null first.
        setListener();

    }

    private void setListener() {
        words_kq.setOnClickListener(this);
        video_kq.setOnClickListener(this);
        voice_kq.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each case sets all three selection flags, so exactly one tab ends up selected. The
        // listener runs after the visuals change and is skipped when none is set.
        switch (v.getId()) {
            case R.id.words_kq:
                words_kq.setSelected(true);
                video_kq.setSelected(false);
                voice_kq.setSelected(false);
                if (onPublishTabSelectListener != null) {
                    onPublishTabSelectListener.onSelect(0);
                }
                break;
            case R.id.video_kq:
                words_kq.setSelected(false);
                video_kq.setSelected(true);
                voice_kq.setSelected(false);
                if (onPublishTabSelectListener != null) {
                    onPublishTabSelectListener.onSelect(1);
                }
                break;
            case R.id.voice_kq:
                words_kq.setSelected(false);
                video_kq.setSelected(false);
                voice_kq.setSelected(true);
                if (onPublishTabSelectListener != null) {
                    onPublishTabSelectListener.onSelect(2);
                }
                break;
        }
    }

    /**
     * Holds at most one listener. A later setter call replaces it, and null silences callbacks.
     */
    private OnPublishTabSelectListener onPublishTabSelectListener;


    public void setOnPublishTabSelectListener(OnPublishTabSelectListener onPublishTabSelectListener) {
        this.onPublishTabSelectListener = onPublishTabSelectListener;
    }

    /**
     * onSelect runs on every click, including a click on the tab that is already selected.
     */
    public interface OnPublishTabSelectListener {
        /**
         * 选中
         *
         * @param position 0=文字快讯1=视频快讯2=语音快讯
         */
        void onSelect(int position);
    }

    /**
     * Positions other than 0, 1 or 2 match no case and change nothing. The valid ones fire the
     * listener just like a user tap.
     */
    public void setSelect(int position) {
        switch (position) {
            case 0:
                words_kq.performClick();
                break;
            case 1:
                video_kq.performClick();
                break;
            case 2:
                voice_kq.performClick();
                break;
        }
    }

}
