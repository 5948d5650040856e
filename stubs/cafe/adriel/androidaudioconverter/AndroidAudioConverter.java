// Plain stand-in for AndroidAudioConverter (an FFmpeg transcoder that can't be had here).
// convert writes <input name>.<format> beside the input: a copy when the input already is in that
// format (WAV or MP3, told by its data; WAV only as 16-bit PCM, as FFmpeg writes it), otherwise
// silence of the input's length (WAV: 44100 Hz, stereo, 16 bit). Callbacks are called on the main looper.
package cafe.adriel.androidaudioconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import standin.media.SilentAudio;

public class AndroidAudioConverter {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private File mFile;
    private AudioFormat mFormat;
    private IConvertCallback mCallback;

    private AndroidAudioConverter() {
    }

    public static void load(Context context, ILoadCallback callback) {
        sHandler.post(callback::onSuccess);
    }

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File file) {
        mFile = file;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        mFormat = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        mCallback = callback;
        return this;
    }

    public void convert() {
        IConvertCallback callback = mCallback;
        try {
            File converted = convert(mFile, mFormat);
            sHandler.post(() -> callback.onSuccess(converted));
        } catch (Exception e) {
            sHandler.post(() -> callback.onFailure(e));
        }
    }

    private static File convert(File input, AudioFormat format) throws IOException {
        if (input == null || !input.canRead()) {
            throw new IOException("File not readable: " + input);
        }
        byte[] data = SilentAudio.readAll(new FileInputStream(input));
        String name = input.getName();
        int dot = name.lastIndexOf('.');
        File output = new File(input.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "." + format.name().toLowerCase(Locale.US));
        boolean wav = SilentAudio.isWav(data);
        long durationMs = SilentAudio.durationMs(data);
        if (durationMs < 0) {
            throw new IOException("Not WAV or MP3 audio: " + input);
        }
        if (wav == (format == AudioFormat.WAV) && (!wav || data[34] == 16)) {
            if (!output.equals(input)) {
                try (OutputStream out = new FileOutputStream(output)) {
                    out.write(data);
                }
            }
        } else if (format == AudioFormat.WAV) {
            SilentAudio.writeWav(output, durationMs, 44100, 2, 16);
        } else {
            SilentAudio.writeMp3(output, durationMs);
        }
        return output;
    }
}
