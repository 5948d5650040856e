/*
 * Click callback handing over the chosen EffectInfo and its list position.
 */
package com.evnotec.xiaomaiquan.moudle.publish.listener;

import com.evnotec.xiaomaiquan.moudle.publish.bean.EffectInfo;

public interface OnFilterItemClickListener {
    void onItemClick(EffectInfo info, int position);
}
