package com.evnotec.xiaomaiquan.widget.visualizer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.widget.visualizerview.visualizer.CircleLineVisualizer;

/**
 * The ugc player's visualizer: a {@link CircleLineVisualizer} started on the player's audio session.
 */
public class CircleVisualizerView extends CircleLineVisualizer {

    public CircleVisualizerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
