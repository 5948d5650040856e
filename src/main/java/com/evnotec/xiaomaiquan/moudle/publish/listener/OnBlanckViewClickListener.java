/*
 * Single callback fired when a blank view area is clicked.
 */
package com.evnotec.xiaomaiquan.moudle.publish.listener;

public interface OnBlanckViewClickListener {

    void onBlankClick();
}
