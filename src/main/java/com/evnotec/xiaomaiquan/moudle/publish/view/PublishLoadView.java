/*
 * Shows the progress of a publish: a thumbnail, a title and a progress view, together with refresh
 * and close buttons. The setters pass their values straight to the child views. The view handles
 * both button taps itself in onClick and forwards them to an optional listener. getRightLayout
 * exposes the right-hand container so that callers can change it.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.RoundWebImageView;

public class PublishLoadView extends LinearLayout implements View.OnClickListener {
    private PublishProgressView mPublishProgressView;
    private RoundWebImageView image;
    private TextView mTextView;
    private OnViewClickListener onViewClickListener;
    private View refresh_bt;
    private View close_bt;
    private View right_layout;

    public PublishLoadView(Context context) {
        super(context);
        initView();
    }

    public PublishLoadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PublishLoadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.publish_load_view_layout, this);
        mPublishProgressView = findViewById(R.id.mPublishProgressView);
        image = findViewById(R.id.image);
        mTextView = findViewById(R.id.mTextView);
        refresh_bt = findViewById(R.id.refresh_bt);
        close_bt = findViewById(R.id.close_bt);
        right_layout = findViewById(R.id.right_layout);
        refresh_bt.setOnClickListener(this);
        // The view is the shared click handler for both buttons, and onClick tells them apart by
        // view id.
        close_bt.setOnClickListener(this);
    }

    public void setDuration(float duration) {
        // The duration is passed straight to PublishProgressView, which decides how it is used.
        mPublishProgressView.setDuration(duration);
    }

    @SuppressLint("CheckResult")
    public void setImage(String url, boolean isAutoUpload) {
        // Both arguments are passed unchanged to RoundWebImageView.load.
        image.load(url, isAutoUpload);
    }

    public void setTitle(String title) {
        mTextView.setText(title);
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    private boolean isHttpUrl(String path) {
        return (path.startsWith("https://") || path.startsWith("http://"));
    }

    @Override
    public void onClick(View view) {
        // Other ids fall through without effect, and a missing listener silently drops the tap.
        switch (view.getId()) {
            case R.id.refresh_bt:
                if (onViewClickListener != null) {
                    onViewClickListener.onRefresh();
                }
                break;
            case R.id.close_bt:
                if (onViewClickListener != null) {
                    onViewClickListener.onClose();
                }
                break;
        }
    }

    /**
     * This returns the inflated container itself, not a copy, so changes made by callers show on
     * screen.
     */
    public View getRightLayout() {
        return right_layout;
    }

    public interface OnViewClickListener {
        void onRefresh();

        void onClose();
    }
}
