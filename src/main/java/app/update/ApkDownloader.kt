/*
 * Fetches the update APK on the calling thread, writing it to a fixed cache path while hashing the
 * same bytes, and reports the outcome to a ProgressCallback. Progress updates and the final result
 * both go through runOnUiThread, so invoke is meant to run off the main thread. Any failure, from
 * opening the connection to writing the file, is caught by runCatching, and the callback is called
 * exactly once.
 */
package app.update

import callback.ProgressCallback
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.dallenia.idriserp.MainActivity
import update.AppUpdater
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/**
 * Downloads the update APK to the cache dir, computing its SHA-256 as it streams,
 * then finishes back on the UI thread: onSuccess if the hash matches, onError
 * otherwise.
 */
class ApkDownloader(
    val updater: AppUpdater,
    val info: Release,
    val progressIndicator: LinearProgressIndicator,
    val callback: ProgressCallback
) : () -> Unit {
    override fun invoke() {
        val pi = this.progressIndicator
        val activity = updater.activity as MainActivity
        val outFile = File(activity.cacheDir, "updates/idris-erp.apk")
        outFile.parentFile?.mkdirs()
        // Removing the old file means whatever sits at this path afterwards comes from the current
        // run.
        outFile.delete()

        val downloadResult = runCatching {
            val conn = (URL(info.apk).openConnection() as HttpURLConnection).apply {
                // Both values are in milliseconds, and the read timeout applies to each blocking
                // read rather than to the whole download.
                connectTimeout = 15_000
                readTimeout    = 30_000
            }
            val digest = MessageDigest.getInstance("SHA-256")
            try {
                conn.inputStream.use { input ->
                    FileOutputStream(outFile).use { output ->
                        val buffer = ByteArray(65_536)
                        var bytesReadTotal = 0L
                        while (true) {
                            val bytes = input.read(buffer)
                            if (bytes < 0) break
                            output.write(buffer, 0, bytes)
                            digest.update(buffer, 0, bytes)
                            bytesReadTotal += bytes
                            // A size of zero or less is treated as unknown and skips progress,
                            // avoiding a division by zero. For example, 3,000,000 of 12,000,000
                            // bytes gives 25. The posted lambda reads bytesReadTotal when it runs,
                            // so it may show a later count.
                            if (info.size > 0) {
                                activity.runOnUiThread {
                                    pi.progress = (bytesReadTotal * 100 / info.size).toInt()
                                }
                            }
                        }
                    }
                }
            } finally {
                conn.disconnect()
            }
            // Each byte becomes two lowercase hex digits, and the comparison is case-sensitive, so
            // info.sha256 must be lowercase to match.
            digest.digest().joinToString("") { "%02x".format(it) } == info.sha256
        }

        activity.runOnUiThread {
            // The error propagates as the Result value — handed to onError exactly
            // like Kotlin's Result.onFailure.
            downloadResult.fold(
                onSuccess = { hashMatches ->
                    if (hashMatches) {
                        callback.onSuccess(outFile)
                    } else {
                        // On a mismatch the downloaded file stays on disk, and only the callback
                        // differs.
                        callback.onError("Hash SHA-256 non concordant")
                    }
                },
                onFailure = { callback.onError(it.message ?: "Erreur de téléchargement") }
            )
        }
    }
}
