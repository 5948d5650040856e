// Plain stand-in for AndroidAudioConverter (an FFmpeg transcoder that can't be had here).
package cafe.adriel.androidaudioconverter.callback;

public interface ILoadCallback {
    void onSuccess();

    void onFailure(Exception error);
}
