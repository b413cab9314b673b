/*
 * Stand-in for the emoji font loader UiTask type 6 drives; the app loads no emoji font.
 */
package androidx.emoji2.text;

import android.content.Context;

import androidx.core.provider.FontsContractCompat;

import emoji.LoadCallback;

public class o_2 {
    public Context a;
    public final Object d = new Object();
    public LoadCallback h;

    public FontsContractCompat.FontInfo c() {
        throw new IllegalStateException("no font");
    }

    public void b() {
    }
}
