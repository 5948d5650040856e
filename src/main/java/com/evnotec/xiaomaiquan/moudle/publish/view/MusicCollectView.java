/*
 * Inflates a bar with a collect icon and a use button and passes both taps on to one optional
 * listener; setCollectType swaps the icon between its collected and not-collected images.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.roundview.RoundTextView;

public class MusicCollectView extends LinearLayout {
    private ImageView collectBt;
    private RoundTextView useBt;
    private OnViewClickListener onViewClickListener;

    public MusicCollectView(Context context) {
        super(context);
        initView();
    }

    public MusicCollectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MusicCollectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.music_collect_view_layout, this);
        collectBt = findViewById(R.id.collect);
        useBt = findViewById(R.id.use_bt);
        // The listener is read at click time, so it may be set after inflation or replaced later,
        // and no callback runs while it is null.
        collectBt.setOnClickListener(view -> {
            if (onViewClickListener != null) {
                onViewClickListener.onCollectClick();
            }
        });
        useBt.setOnClickListener(view -> {
            if (onViewClickListener != null) {
                onViewClickListener.onUseBtClick();
            }
        });
    }

    public void setCollectType(boolean isCollect) {
        if (isCollect) {
            collectBt.setImageResource(R.mipmap.icon_collect);
        } else {
            collectBt.setImageResource(R.mipmap.icon_no_collect);
        }
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    /**
     * The measured width minus the collect icon's current width, which gives the space left beside
     * the icon; both are zero before the first layout pass.
     */
    public int getAnimationWidth() {
        return getMeasuredWidth() - collectBt.getWidth();
    }

    public interface OnViewClickListener {
        void onCollectClick();

        void onUseBtClick();
    }
}
