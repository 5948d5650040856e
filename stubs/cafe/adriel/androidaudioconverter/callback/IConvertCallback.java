// Plain stand-in for AndroidAudioConverter (an FFmpeg transcoder that can't be had here).
package cafe.adriel.androidaudioconverter.callback;

import java.io.File;

public interface IConvertCallback {
    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}
