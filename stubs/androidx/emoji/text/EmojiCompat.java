// Stand-in for androidx.emoji.text.EmojiCompat (androidx emoji 1.x): a small working replacement written from this app's calls.
package androidx.emoji.text;

import androidx.annotation.NonNull;

/**
 * Emoji are drawn by the platform font, so no glyph replacement is done and the configuration the
 * app installs at start is not needed.
 */
public class EmojiCompat {

    public static void init(@NonNull Config config) {
    }

    public abstract static class Config {
    }
}
