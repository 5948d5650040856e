package com.evnotec.xiaomaiquan.widget.visualizerview.visualizer;

import android.content.Context;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.widget.visualizerview.model.AnimSpeed;
import com.evnotec.xiaomaiquan.widget.visualizerview.model.PaintStyle;

import timber.log.Timber;

/**
 * Captures the waveform of an audio session (android.media.audiofx.Visualizer, needs
 * RECORD_AUDIO) and keeps smoothed levels (0..1) for subclasses to draw.
 */
public abstract class BaseVisualizer extends View {

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mDensity = 0.5f;
    /**
     * Smoothed levels, one per drawn element.
     */
    protected float[] mLevels = new float[0];
    private float mFollow = 0.5f;
    @Nullable
    private Visualizer mVisualizer;
    private int mAudioSessionId = -1;
    private boolean mPause;

    public BaseVisualizer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * 0..1: how many elements are drawn (see {@link #getElementCount()}).
     */
    public void setDensity(float density) {
        mDensity = Math.max(0.05f, Math.min(1f, density));
        invalidate();
    }

    public void setPaintStyle(PaintStyle paintStyle) {
        mPaint.setStyle(paintStyle == PaintStyle.FILL ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        invalidate();
    }

    public void setAnimationSpeed(AnimSpeed animSpeed) {
        mFollow = animSpeed == AnimSpeed.MEDIUM ? 0.5f : 1f;
    }

    /**
     * Captures the given session from now on (the same session again only resumes); a negative
     * session releases the capture.
     */
    public void setAudioSessionId(int audioSessionId) {
        if (audioSessionId == mAudioSessionId && mVisualizer != null) {
            setPause(false);
            return;
        }
        release();
        if (audioSessionId < 0) {
            return;
        }
        mAudioSessionId = audioSessionId;
        Visualizer visualizer = new Visualizer(audioSessionId);
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                onWaveform(waveform);
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        mVisualizer = visualizer;
        mPause = false;
        visualizer.setEnabled(true);
    }

    /**
     * Stops (true) or resumes (false) the capture; the last levels stay drawn.
     */
    public void setPause(boolean pause) {
        mPause = pause;
        if (mVisualizer != null) {
            try {
                mVisualizer.setEnabled(!pause);
            } catch (IllegalStateException e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Shows the given session (-1: none); a session that cannot be captured (e.g. no
     * RECORD_AUDIO) leaves the view still.
     */
    public void start(int audioSession) {
        try {
            setAudioSessionId(audioSession);
        } catch (RuntimeException e) {
            Timber.e(e, "visualizer start failed, audio session %s", audioSession);
        }
    }

    /**
     * immediately: free the capture and clear the view; otherwise only pause it, keeping the
     * last drawing until the next start.
     */
    public void stop(boolean immediately) {
        if (immediately) {
            release();
        } else {
            setPause(true);
        }
    }

    /**
     * Frees the capture and clears the drawing.
     */
    public void release() {
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
        mAudioSessionId = -1;
        mLevels = new float[0];
        invalidate();
    }

    /**
     * Elements drawn: from 8 (density near 0) to 120 (density 1).
     */
    protected int getElementCount() {
        return Math.max(8, (int) (120 * mDensity));
    }

    /**
     * Folds the waveform (unsigned 8 bit, 128 = silence) into getElementCount() levels, each the
     * peak of its slice, and moves the drawn levels towards them.
     */
    void onWaveform(byte[] waveform) {
        if (mPause || waveform == null || waveform.length == 0) {
            return;
        }
        int count = getElementCount();
        if (mLevels.length != count) {
            mLevels = new float[count];
        }
        for (int i = 0; i < count; i++) {
            int from = i * waveform.length / count;
            int to = Math.max(from + 1, (i + 1) * waveform.length / count);
            int peak = 0;
            for (int j = from; j < to && j < waveform.length; j++) {
                peak = Math.max(peak, Math.abs((waveform[j] & 0xFF) - 128));
            }
            float target = Math.min(1f, peak / 128f);
            mLevels[i] += (target - mLevels[i]) * mFollow;
        }
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
