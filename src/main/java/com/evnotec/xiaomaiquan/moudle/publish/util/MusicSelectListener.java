package com.evnotec.xiaomaiquan.moudle.publish.util;

import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;

/**
 * A background music track was chosen; the second value is where the track starts, in ms.
 */
public interface MusicSelectListener {

    void onMusicSelect(MusicFileBean music, long startTime);
}
