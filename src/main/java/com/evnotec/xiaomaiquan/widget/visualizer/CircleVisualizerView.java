package com.evnotec.xiaomaiquan.widget.visualizer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.widget.visualizerview.visualizer.CircleLineVisualizer;

import timber.log.Timber;

/**
 * The ugc player's visualizer: a {@link CircleLineVisualizer} started on the player's audio session.
 */
public class CircleVisualizerView extends CircleLineVisualizer {

    public CircleVisualizerView(Context context) {
        this(context, null);
    }

    public CircleVisualizerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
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
}
