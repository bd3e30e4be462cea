// Stand-in for SuperNova-Emoji's EmojiconTextView, which no package registry serves:
// a plain TextView, so layouts that name it still inflate.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Emojicon layout attributes are ignored here, unlike the library, which reads them.
 */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
