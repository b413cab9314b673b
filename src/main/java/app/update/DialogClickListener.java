/*
 * Dialog button handler with two behaviours chosen by kind. Kind 0 answers a choice dialog for
 * MainActivity: item 0 requests the camera permission with a mode-5 FileChooserCallback, and any
 * other item launches the intent in target2 through startExternalIntent. Any other kind starts an
 * update download for an AppUpdater and a Release by showing a progress dialog and starting a
 * thread that runs ApkDownloader.
 */
package app.update;

import update.AppUpdater;

import androidx.appcompat.app.AlertDialog;

import callback.ProgressCallback;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.dallenia.idriserp.MainActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object target2;

    public DialogClickListener(Object target, Object target2, int kind) {
        this.kind = kind;
        this.target = target;
        this.target2 = target2;
    }

    @Override  // android.content.DialogInterface$OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch(this.kind) {
            case 0: {
                MainActivity activity = (MainActivity)this.target;
                Intent intent = (Intent)this.target2;
                // 0 is the index of the first item in the dialog.
                if(which == 0) {
                    activity.requestAppPermissions(new String[]{"android.permission.CAMERA"}, new FileChooserCallback(activity, 5));
                    return;
                }
                MainActivity.startExternalIntent(activity, intent);
                return;
            }
            default: {
                AppUpdater appUpdater = (AppUpdater)this.target;
                Release release = (Release)this.target2;
                MainActivity context = (MainActivity)appUpdater.activity;
                // If the activity is no longer alive, no dialog is built and the download is not
                // started.
                if(appUpdater.isActivityAlive()) {
                    LinearProgressIndicator progressIndicator = new LinearProgressIndicator(context, null);
                    progressIndicator.setMax(100);
                    // A size of 0 or less means the total is unknown, so the bar is indeterminate.
                    // Otherwise it runs on the 0 to 100 scale set above.
                    progressIndicator.setIndeterminate(release.size <= 0L);
                    progressIndicator.setPadding(64, 0x20, 64, 0x20);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(0x7F1000CB);
                    builder.setView(progressIndicator);
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // The downloader receives both the indicator and the dialog, so progress and
                    // the dialog can be reached from the download.
                    ApkDownloader apkDownloader = new ApkDownloader(appUpdater, release, progressIndicator, new ProgressCallback(appUpdater, dialog));
                    new Thread(apkDownloader::invoke).start();
                }
                return;
            }
        }
    }
}
