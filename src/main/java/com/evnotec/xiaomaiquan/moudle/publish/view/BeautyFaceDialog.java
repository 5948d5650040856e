/*
 * Shows a dialog with a seek bar for a beauty level, and passes each progress change and each
 * click on a separate view to listeners set by the caller. initView looks up both views, and
 * initListener then uses them, so initView must run first. initListener also puts the stored
 * progress into the seek bar.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view;

import android.view.View;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.moudle.publish.listener.OnBlanckViewClickListener;
import com.evnotec.xiaomaiquan.moudle.publish.listener.OnProgresschangeListener;
import com.evnotec.xiaomaiquan.moudle.publish.view.seekbar.IndicatorSeekBar;
import com.evnotec.xiaomaiquan.widget.dialog.BaseChooser;

public class BeautyFaceDialog extends BaseChooser {
    private View blank_view;
    private IndicatorSeekBar mFrontSeekBar;
    private OnBlanckViewClickListener onBlanckViewClickListener;
    private OnProgresschangeListener mListener;
    /**
     * The seek bar's starting value. It is read only when initListener runs, so changing it later
     * does not move the bar.
     */
    private int progress;

    @Override protected int getLayoutId() {
        return R.layout.dialog_beauty_face_layout;
    }

    @Override protected void initView(View view) {
        blank_view = getView(R.id.blank_view);
        mFrontSeekBar = (IndicatorSeekBar) getView(R.id.front_seekbar);
    }

    @Override protected void initListener() {
        blank_view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The click listener is optional, so a click is ignored when none has been set.
                if(onBlanckViewClickListener !=null)
                {
                    onBlanckViewClickListener.onBlankClick();
                }
            }
        });
        mFrontSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String tickBelowText,
                    boolean fromUserTouch) {

            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // fromUserTouch is not checked, so the listener gets every change the bar reports,
                // whatever its source.
                if(mListener != null){
                    mListener.onProgressChange(progress);
                }
            }

            @Override public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {

            }

            @Override public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        // Uses the value from setBeautyProgress, or 0 if it was never called.
        mFrontSeekBar.setProgress(progress);
    }

    public void setOnBlankClickListener(OnBlanckViewClickListener onBlanckViewClickListener){
        this.onBlanckViewClickListener=onBlanckViewClickListener;
    }

    public void setProgressChangeListener(OnProgresschangeListener listener){
        this.mListener = listener;
    }

    /**
     * Only stores the value, so call this before initListener runs for it to reach the seek bar.
     */
    public void setBeautyProgress(int progress){
        this.progress = progress;
    }
}
