/*
 * Answers the side that asked for Android permissions once MainActivity.requestAppPermissions has
 * the grant map. Kind 4 runs a download that needs storage, kind 5 answers a page's geolocation
 * prompt for its origin, and kind 6 answers a page's camera/microphone request.
 */
package update

import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import app.update.DownloadStarter

class PermissionGrantCallback(val target: Any, val extra: Any, val kind: Int) : Function1<Any?, Any?> {

    override fun invoke(result: Any?): Any? {
        val granted = result as Map<*, *>
        when (kind) {
            4 -> if (granted["android.permission.WRITE_EXTERNAL_STORAGE"] == true) (target as DownloadStarter).invoke()
            5 -> {
                val allowed = granted["android.permission.ACCESS_FINE_LOCATION"] == true ||
                        granted["android.permission.ACCESS_COARSE_LOCATION"] == true
                // Not retained: the page asks again on its next request.
                (target as GeolocationPermissions.Callback).invoke(extra as String, allowed, false)
            }
            else -> {
                // target maps each WebView resource to the Android permission it needs.
                val request = extra as PermissionRequest
                val resources = (target as Map<*, *>).filter { granted[it.value] == true }.keys
                if (resources.isEmpty()) request.deny() else request.grant(resources.map { it as String }.toTypedArray())
            }
        }
        return Unit
    }
}
