package com.evnotec.xiaomaiquan.widget.visualizerview.model;

/**
 * How the visualizer's shapes are painted.
 */
public enum PaintStyle {
    FILL
}
