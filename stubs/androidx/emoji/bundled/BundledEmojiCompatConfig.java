// Stand-in for androidx.emoji.bundled.BundledEmojiCompatConfig (androidx emoji-bundled 1.x): a small working replacement written from this app's calls.
package androidx.emoji.bundled;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.emoji.text.EmojiCompat;

/**
 * Configuration that uses the emoji font on the device instead of a bundled one.
 */
public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    public BundledEmojiCompatConfig(@NonNull Context context) {
    }
}
