/*
 * Stand-in for the reflective handles UiTask's recreate branch reads below API 28; none is found here.
 */
package recreation;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class RecreateHelper {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static Method relaunchMethod;
    public static Method performStopMethod;
    public static Method performStopCompatMethod;
    public static Field tokenField;
    public static Field mainThreadField;
}
