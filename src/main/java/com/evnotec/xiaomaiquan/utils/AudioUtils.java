/*
 * Requests or gives up transient audio focus on the music stream through the AudioManager of the
 * application-wide context. It logs the outcome and returns it.
 */
package com.evnotec.xiaomaiquan.utils;

import android.content.Context;
import android.media.AudioManager;

import com.evnotec.xiaomaiquan.KQApplication;

public class AudioUtils {

    public static boolean muteAudio(boolean bMute) {

        // 获取音频管理的服务
        Context appContext = KQApplication.getApp();
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

        // 记录操作结果
        boolean result = false;
        // true asks for AUDIOFOCUS_GAIN_TRANSIENT focus and false abandons focus. Both calls pass
        // a null listener, so no focus-change callbacks are received.
        if (bMute) {
            // 获取焦点
            int audioFocus = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);// 获取焦点
            if (audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                result = true;
            }
        } else {
            // 释放焦点
            int audioFocus = audioManager.abandonAudioFocus(null);// 释放焦点
            if (audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                result = true;
            }
        }
        // The result is true only when the manager answered AUDIOFOCUS_REQUEST_GRANTED. Every
        // other answer leaves it false.
        KQLog.d("MeetAudio", "muteAudio bMute: " + bMute + " isSuccess: " + result);
        return result;
    }
}
