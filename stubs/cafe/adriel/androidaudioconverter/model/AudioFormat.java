// Plain stand-in for AndroidAudioConverter (an FFmpeg transcoder that can't be had here).
package cafe.adriel.androidaudioconverter.model;

public enum AudioFormat {
    MP3,
    WAV
}
