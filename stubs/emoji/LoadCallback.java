/*
 * Stand-in for the emoji load callback and trace helper UiTask type 6 calls.
 */
package emoji;

import android.os.Trace;

public abstract class LoadCallback {
    public static void beginTrace(String name) {
        Trace.beginSection(name);
    }

    public abstract void onLoaded(Object metadata);

    public abstract void onFailed(Throwable error);
}
