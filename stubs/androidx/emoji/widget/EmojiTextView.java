// Stand-in for androidx.emoji.widget.EmojiTextView (androidx emoji 1.x): a small working replacement written from this app's calls.
package androidx.emoji.widget;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose emoji are drawn by the platform font.
 */
public class EmojiTextView extends AppCompatTextView {

    public EmojiTextView(Context context) {
        super(context);
    }
}
