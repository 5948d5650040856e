// Plain stand-in for ZlwAudioRecorder (a microphone recorder that can't be had here): records silence.
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordFftDataListener {
    void onFftData(byte[] data);
}
