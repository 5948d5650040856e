/*
 * Builds a dialog fragment in code with two labelled IndicatorSeekBars, original sound above
 * music, each running 0..100. The weights and enabled flags live in fields, so callers can set
 * them before the view exists. onCreateView reads them to build the sliders, and user drags write
 * back into the same fields and reach the listener. onDestroyView drops the seek-bar references,
 * after which the enable setters only update the flags. Reusing the same instance therefore shows
 * the last weights the user chose.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.idonans.lang.util.DimenUtil;
import com.evnotec.xiaomaiquan.moudle.publish.view.seekbar.IndicatorSeekBar;

/**
 * Bottom dialog with two sliders (0..100): the volume of the original sound (voice) and of the
 * background music. Each change by the user goes to the listener; the values are kept for the
 * next time the dialog is shown.
 */
public class VoiceWeightDialog extends DialogFragment {

    public interface OnProgresschangeListener {
        void onMusicProgressChange(int progress);

        void onOriginalProgressChange(int progress);
    }

    /**
     * Both weights start at 0 when the no-arg constructor is used.
     */
    private int mMusicWeight;
    private int mOriginalWeight;
    /**
     * The enabled flags are kept so a call made before onCreateView still applies when the bars
     * are built.
     */
    private boolean mMusicSeekBarEnabled = true;
    private boolean mOriginalSeekBarEnabled = true;
    /**
     * The bar references are non-null only between onCreateView and onDestroyView.
     */
    private IndicatorSeekBar mMusicSeekBar;
    private IndicatorSeekBar mOriginalSeekBar;
    /**
     * The listener may be null; the callbacks check for it before each call.
     */
    private OnProgresschangeListener mListener;

    public VoiceWeightDialog() {
    }

    /**
     * Weights are meant for the 0..100 range of the bars, and ProgressBar clamps any value outside
     * it when setProgress is called.
     */
    public VoiceWeightDialog(int musicWeight, int originalWeight) {
        mMusicWeight = musicWeight;
        mOriginalWeight = originalWeight;
    }

    public void setProgressChangeListener(OnProgresschangeListener listener) {
        mListener = listener;
    }

    /**
     * The flag is stored first so a later onCreateView uses it; the live bar is updated only while
     * it exists.
     */
    public void setMusicSeekbarEnabled(boolean enabled) {
        mMusicSeekBarEnabled = enabled;
        if (mMusicSeekBar != null) {
            mMusicSeekBar.setEnabled(enabled);
        }
    }

    public void setOriginalSeekBarEnabled(boolean enabled) {
        mOriginalSeekBarEnabled = enabled;
        if (mOriginalSeekBar != null) {
            mOriginalSeekBar.setEnabled(enabled);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xE6000000);
        int padding = DimenUtil.dp2px(16);
        content.setPadding(padding, padding, padding, padding);
        // The call order sets the on-screen order, with original sound above music; each call
        // appends a title and a bar to the vertical layout.
        mOriginalSeekBar = addSlider(content, "原声", mOriginalWeight, mOriginalSeekBarEnabled, false);
        mMusicSeekBar = addSlider(content, "音乐", mMusicWeight, mMusicSeekBarEnabled, true);
        return content;
    }

    /**
     * Adds a white title and a full-width bar to content and returns the bar. The final music
     * flag, captured by the listener, decides which field and which callback each drag updates.
     */
    private IndicatorSeekBar addSlider(LinearLayout content, String label, int progress, boolean enabled, final boolean music) {
        TextView title = new TextView(content.getContext());
        title.setText(label);
        title.setTextColor(0xFFFFFFFF);
        content.addView(title);
        IndicatorSeekBar seekBar = new IndicatorSeekBar(content.getContext());
        // Max is set before progress because ProgressBar clamps progress to the max in force at
        // that moment.
        seekBar.setMax(100);
        seekBar.setProgress(progress);
        seekBar.setEnabled(enabled);
        seekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // Only changes from the user's touch go on, so programmatic progress changes
                // neither overwrite the stored weight nor reach the listener.
                if (!fromUserTouch) {
                    return;
                }
                if (music) {
                    mMusicWeight = progress;
                    if (mListener != null) {
                        mListener.onMusicProgressChange(progress);
                    }
                } else {
                    mOriginalWeight = progress;
                    if (mListener != null) {
                        mListener.onOriginalProgressChange(progress);
                    }
                }
            }

            // IndicatorSeekBar's adapter never forwards section changes, so this stays empty.
            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String tickBelowText, boolean fromUserTouch) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
        content.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return seekBar;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, and the window can be null
        // too; both cases leave the layout alone.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // Anchors the dialog to the bottom at full width. This runs in onStart, once the
            // dialog and its window exist.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The references are dropped with the view so the enable setters stop touching a detached
        // bar; the weight fields are kept.
        mMusicSeekBar = null;
        mOriginalSeekBar = null;
    }
}
