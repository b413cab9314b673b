/*
 * Stand-in for the emoji metadata UiTask type 6 builds; the app loads no emoji font.
 */
package update;

import android.graphics.Typeface;

public class EmojiMetadata {
    public final Typeface typeface;
    public final Object metadata;

    public EmojiMetadata(Typeface typeface, Object metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
