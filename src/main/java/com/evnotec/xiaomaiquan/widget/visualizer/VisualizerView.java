package com.evnotec.xiaomaiquan.widget.visualizer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.widget.visualizerview.visualizer.WaveVisualizer;

/**
 * The ugc player's visualizer: a {@link WaveVisualizer} started on the player's audio session.
 */
public class VisualizerView extends WaveVisualizer {

    public VisualizerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
