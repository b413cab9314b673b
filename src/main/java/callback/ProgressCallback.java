/*
 * What ApkDownloader reports to: it closes the download's progress dialog, then installs the APK
 * or shows why the download failed.
 */
package callback;

import android.app.Dialog;

import app.update.DownloadRunnable;

import java.io.File;

import update.AppUpdater;

public final class ProgressCallback {
    public final AppUpdater updater;
    public final Dialog dialog;

    public ProgressCallback(AppUpdater updater, Dialog dialog) {
        this.updater = updater;
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void onSuccess(File file) {
        // Kind 1 with TRUE: dismiss, then install.
        new DownloadRunnable(updater, Boolean.TRUE, file, this, 1).run();
    }

    public void onError(String message) {
        dismiss();
        if (updater.isActivityAlive()) {
            updater.showToast(message);
        }
    }
}
