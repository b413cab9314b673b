/*
 * Receives the result of the PackageInstaller session that AppUpdater.installApk commits. When the
 * system wants the user to confirm, its intent starts at once while MainActivity is resumed, else
 * it waits in AppUpdater.pendingInstall for the next onResume. A failure shows its message.
 */
package com.dallenia.idriserp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.widget.Toast;

import update.AppUpdater;

public final class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (MainActivity.isResumed) {
                context.startActivity(confirm);
            } else {
                AppUpdater.pendingInstall = confirm;
            }
        } else if (status != PackageInstaller.STATUS_SUCCESS) {
            String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
            Toast.makeText(context, context.getString(R.string.install_failed, message == null ? "?" : message), Toast.LENGTH_LONG).show();
        }
    }
}
