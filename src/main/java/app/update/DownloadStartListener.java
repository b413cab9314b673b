/*
 * Handles WebView download requests. Only https URLs go to a DownloadStarter, which runs at once
 * on API 29 and above, and on older versions only after WRITE_EXTERNAL_STORAGE is requested
 * through requestAppPermissions. Any other URL shows a toast.
 */
package app.update;

import android.os.Build;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.dallenia.idriserp.MainActivity;

import update.PermissionGrantCallback;

public final class DownloadStartListener implements DownloadListener {
    public final MainActivity activity;

    public DownloadStartListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override  // android.webkit.DownloadListener
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        MainActivity activity = this.activity;
        if(url.startsWith("https://")) {
            DownloadStarter downloadStarter = new DownloadStarter(url, contentDisposition, mimeType, userAgent, activity);
            if(Build.VERSION.SDK_INT >= 29) {
                downloadStarter.run();
            }
            else {
                // The starter is handed to a mode-4 PermissionGrantCallback; whether it runs
                // depends on that callback.
                activity.requestAppPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionGrantCallback(downloadStarter, activity, 4));
            }
        }
        else {
            String message = activity.getString(0x7F100043);
            Toast.makeText(activity, message, 1).show();
        }
    }
}
