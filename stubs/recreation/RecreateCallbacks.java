/*
 * Stand-in for the lifecycle callbacks UiTask's recreate branch registers below API 28.
 */
package recreation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class RecreateCallbacks implements Application.ActivityLifecycleCallbacks {
    public final Activity activity;

    public RecreateCallbacks(Activity activity) {
        this.activity = activity;
    }

    public void onActivityCreated(Activity activity, Bundle state) {
    }

    /**
     * Empty here, unlike androidx's recreate callbacks, which track the kept activity's start and
     * destruction.
     */
    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
