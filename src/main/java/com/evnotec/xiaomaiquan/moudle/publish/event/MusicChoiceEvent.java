/*
 * Event carrying a chosen MusicFileBean.
 */
package com.evnotec.xiaomaiquan.moudle.publish.event;

import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;

public class MusicChoiceEvent {
    public MusicFileBean musicFileBean;
}
