package com.evnotec.xiaomaiquan.widget.visualizerview.model;

/**
 * How fast the drawn levels follow the captured ones.
 */
public enum AnimSpeed {
    MEDIUM
}
