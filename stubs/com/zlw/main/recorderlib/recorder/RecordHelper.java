// Plain stand-in for ZlwAudioRecorder (a microphone recorder that can't be had here): records silence.
package com.zlw.main.recorderlib.recorder;

public class RecordHelper {

    public enum RecordState {
        IDLE,
        RECORDING,
        PAUSE,
        STOP
    }

    private RecordHelper() {
    }
}
