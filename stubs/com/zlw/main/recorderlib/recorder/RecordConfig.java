// Plain stand-in for ZlwAudioRecorder (a microphone recorder that can't be had here): records silence.
package com.zlw.main.recorderlib.recorder;

import android.media.AudioFormat;

/**
 * This class holds no format or record dir, unlike the real RecordConfig; RecordManager keeps
 * those here.
 */
public class RecordConfig {

    public enum RecordFormat {
        MP3,
        WAV
    }

    private int mSampleRate = 16000;
    private int mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int mEncodingConfig = AudioFormat.ENCODING_PCM_16BIT;

    public RecordConfig setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
        return this;
    }

    public RecordConfig setChannelConfig(int channelConfig) {
        mChannelConfig = channelConfig;
        return this;
    }

    public RecordConfig setEncodingConfig(int encodingConfig) {
        mEncodingConfig = encodingConfig;
        return this;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannelCount() {
        return mChannelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
    }

    public int getBitsPerSample() {
        return mEncodingConfig == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    }
}
