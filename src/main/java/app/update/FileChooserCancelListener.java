/*
 * Completes a pending web file-chooser request with null when its dialog is cancelled, which
 * WebView treats as no selection. It then clears MainActivity.filePathCallback, even when it was
 * already null, so a later result cannot reuse it.
 */
package app.update;

import android.content.DialogInterface;
import android.webkit.ValueCallback;

import com.dallenia.idriserp.MainActivity;

public final class FileChooserCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public FileChooserCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override  // android.content.DialogInterface$OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        MainActivity activity = this.activity;
        ValueCallback callback = activity.filePathCallback;
        if(callback != null) {
            callback.onReceiveValue(null);
        }
        activity.filePathCallback = null;
    }
}
