// Plain stand-in for ZlwAudioRecorder (a microphone recorder that can't be had here): records silence.
package com.zlw.main.recorderlib.recorder.mp3;

import java.io.FileInputStream;
import java.io.IOException;

import standin.media.SilentAudio;

public class Mp3Utils {

    /** Length in ms of the MP3 (or WAV) file, 0 when it can't be read. */
    public static long getDuration(String path) {
        try {
            return Math.max(0, SilentAudio.durationMs(SilentAudio.readAll(new FileInputStream(path))));
        } catch (IOException e) {
            return 0;
        }
    }
}
