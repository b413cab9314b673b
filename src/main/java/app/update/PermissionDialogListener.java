/*
 * One click listener class serves two dialogs, chosen by kind. The clicked button index is never
 * read, so whichever button this is attached to performs the same action.
 */
package app.update;

import update.AppUpdater;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dallenia.idriserp.MainActivity;

/**
 * Dialog button click listener.
 */
public final class PermissionDialogListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final AppUpdater source;

    public PermissionDialogListener(AppUpdater source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            // Opens Unknown App Sources settings to allow APK installation.
            case 0: {
                MainActivity activity = (MainActivity) source.activity;

                // The "package:" URI scopes the settings screen to this app's own entry, found
                // through source.activity cast to MainActivity.
                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                        Uri.parse("package:" + activity.getPackageName()));

                activity.startActivity(intent);
                return;
            }

            // Removes the "waiting" flag from the preferences.
            default: {
                SharedPreferences prefs = (SharedPreferences) source.prefs;

                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("waiting");
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the click handler does not block.
                editor.apply();
                return;
            }
        }
    }
}
