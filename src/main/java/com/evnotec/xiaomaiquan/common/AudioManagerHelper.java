/*
 * Turns the device speakerphone on or off through the system AudioManager, obtained from the
 * application context. If the service lookup returns null, it logs an error and changes nothing.
 */
package com.evnotec.xiaomaiquan.common;

import android.content.Context;
import android.media.AudioManager;

import com.idonans.lang.util.ContextUtil;

import timber.log.Timber;

/**
 * 用于切换扬声器
 *
 */
public class AudioManagerHelper {

    /**
     * 设置开不开扬声器
     *
     * @param open 是否打开
     */
    public static void setAudioSpeakerphone(boolean open) {
        AudioManager audioManager = (AudioManager) ContextUtil.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            Timber.e("audio manager is null");
            return;
        }

        audioManager.setSpeakerphoneOn(open);
    }
}
