/*
 * Install-session settings that need API 31 (AppUpdater calls it only there).
 */
package compat;

import android.content.pm.PackageInstaller;

public final class ApiHelper {
    private ApiHelper() {
    }

    public static void configureSession(PackageInstaller.SessionParams params) {
        // An app that updates itself can install without asking the user each time.
        params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
    }
}
