// Stand-in for androidx.emoji.text.EmojiCompat (androidx emoji 1.x): a small working replacement written from this app's calls.
package androidx.emoji.text;

import androidx.annotation.NonNull;

/**
 * Holds the one configuration the app installs at start. Emoji are drawn by the platform font,
 * so no glyph replacement is done.
 */
public class EmojiCompat {

    private static volatile EmojiCompat sInstance;

    private final Config mConfig;

    private EmojiCompat(Config config) {
        mConfig = config;
    }

    public static EmojiCompat init(@NonNull Config config) {
        if (sInstance == null) {
            synchronized (EmojiCompat.class) {
                if (sInstance == null) {
                    sInstance = new EmojiCompat(config);
                }
            }
        }
        return sInstance;
    }

    public abstract static class Config {
    }
}
