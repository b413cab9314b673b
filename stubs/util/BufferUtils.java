/*
 * Stand-in for the font file helpers UiTask type 6 calls.
 */
package util;

import android.content.Context;
import android.net.Uri;

import java.nio.ByteBuffer;

public class BufferUtils {
    public static ByteBuffer mapFile(Context context, Uri uri) {
        return null;
    }

    public static Object readMetadata(ByteBuffer buffer) {
        return buffer;
    }
}
