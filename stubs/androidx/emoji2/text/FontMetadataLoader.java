/*
 * Stand-in for the emoji font loader UiTask type 6 drives; the app loads no emoji font.
 */
package androidx.emoji2.text;

import android.content.Context;

import androidx.core.provider.FontsContractCompat;

import emoji.LoadCallback;

public class FontMetadataLoader {
    public Context context;
    public final Object lock = new Object();
    public LoadCallback callback;

    public FontsContractCompat.FontInfo retrieveFontInfo() {
        throw new IllegalStateException("no font");
    }

    public void cleanUp() {
    }
}
