/*
 * Builds a system DownloadManager request for a URL and enqueues it, so the transfer and its
 * completion notification run outside the app. invoke reads the WebView cookie store for that URL
 * at call time, so the download only carries the session cookies that are set when it runs.
 */
package app.update

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.widget.Toast
import com.dallenia.idriserp.MainActivity
import com.dallenia.idriserp.R

/**
 * Hands a download to the system DownloadManager, passing along the WebView's
 * cookies and user agent, and shows a toast with the file name.
 */
class DownloadStarter(
    val url: String,
    val contentDisposition: String,
    val mimeType: String,
    val userAgent: String,
    val activity: MainActivity
) : () -> Unit {
    fun run() = invoke()

    override fun invoke() {
        // The name comes from Content-Disposition, else the URL path, with an extension picked
        // from the MIME type; the title, the file in Downloads and the toast all use it.
        val effectiveName   = URLUtil.guessFileName(url, contentDisposition, mimeType)
        // getCookie gives null when no cookie is stored for the URL, so the header falls back to
        // an empty value.
        val sessionCookie   = CookieManager.getInstance().getCookie(url) ?: ""

        val request = DownloadManager.Request(Uri.parse(url))
            .setMimeType(mimeType)
            .addRequestHeader("Cookie", sessionCookie)
            .addRequestHeader("User-Agent", userAgent)
            .setTitle(effectiveName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, effectiveName
            )

        val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        dm.enqueue(request)
        Toast.makeText(
            activity,
            activity.getString(R.string.downloading_toast, effectiveName),
            Toast.LENGTH_LONG
        ).show()
    }
}
