/*
 * The UI-thread end of an update check (UpdateCheckTask): saves when it ran and which version is
 * required, and offers a newer release in a dialog that AppUpdater keeps while it shows.
 */
package update

import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog
import app.update.DialogClickListener
import app.update.Release
import com.dallenia.idriserp.MainActivity
import com.dallenia.idriserp.R

class UiUpdate(val updater: AppUpdater, val release: Release?, val showResult: Boolean) : Runnable {

    override fun run() {
        updater.checking = false
        if (!updater.isActivityAlive()) return
        val activity = updater.activity as MainActivity
        if (release != null) {
            (updater.prefs as SharedPreferences).edit()
                .putLong("checked", System.currentTimeMillis())
                .putInt("required", release.minCode)
                .apply()
            val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).longVersionCode
            if (release.code > installed) {
                // A release whose minCode is above this version must be taken: no way to put it off.
                val required = release.minCode > installed
                val builder = AlertDialog.Builder(activity)
                    .setTitle(R.string.update_title)
                    .setMessage(release.name + "\n\n" + release.notes)
                    .setPositiveButton(R.string.update_now, DialogClickListener(updater, release, 1))
                    .setCancelable(!required)
                if (!required) builder.setNegativeButton(R.string.update_later, null)
                updater.messaging = builder.show()
                return
            }
        }
        if (showResult) {
            updater.showToast(activity.getString(if (release == null) R.string.update_check_failed else R.string.update_none))
        }
    }
}
