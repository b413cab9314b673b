/*
 * Drives in-app updates: fetching a version description over HTTP, starting a background update
 * check, and installing a downloaded APK through a PackageInstaller session. When install
 * permission is missing, it asks the user for it first. It also answers whether messaging
 * auto-init is enabled. The two constructors fill the same fields differently. With an activity,
 * prefs holds the "updates" SharedPreferences and checking marks a running check. With a messaging
 * instance, activity holds an event subscriber, prefs caches the auto-init flag and checking marks
 * that the flag was read.
 */
package update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import app.update.PermissionDialogListener
import app.update.Release
import app.update.UpdateCheckTask
import messaging.FirebaseMessaging
import com.dallenia.idriserp.InstallReceiver
import com.dallenia.idriserp.MainActivity
import com.dallenia.idriserp.R

import bus.EventHub
import compat.ApiHelper
import events.EventSubscriber
import handlers.EventCallback
import settings.CollectionSettings

import java.io.File

class AppUpdater {

    @JvmField val activity: Any
    /**
     * Holds the FirebaseMessaging instance in the second constructor; checkForUpdate reads this
     * field as an AlertDialog.
     */
    var messaging: Any? = null
    @JvmField var prefs: Any? = null
    // Check in corso (oppure flag auto-init gia' letto).
    var checking = false

    constructor(activity: MainActivity) {
        this.activity = activity
        this.prefs = activity.getSharedPreferences("updates", Context.MODE_PRIVATE)
    }

    constructor(messaging: FirebaseMessaging, subscriber: EventSubscriber) {
        this.messaging = messaging
        this.activity = subscriber
    }

    fun isActivityAlive(): Boolean {
        val activity = this.activity as MainActivity
        return !activity.isFinishing && !activity.isDestroyed
    }

    fun checkForUpdate(manual: Boolean) {
        // Niente check in parallelo, e niente check mentre una dialog e' mostrata.
        if (checking) return
        val dialog = messaging as AlertDialog?
        if (dialog != null && dialog.isShowing) return
        // checking is set before the worker thread starts, so a second call arriving meanwhile
        // returns early.
        checking = true
        val worker = UpdateCheckTask(this, manual)
        Thread { worker.invoke() }.start()
    }

    /**
     * Installa l'APK tramite PackageInstaller.
     *
     * Senza il permesso di installazione salva il percorso dell'APK e mostra una dialog
     * che chiede il permesso all'utente.
     */
    fun installApk(file: File) {
        val activity = this.activity as MainActivity
        if (!activity.packageManager.canRequestPackageInstalls()) {
            // Permesso non ancora concesso: salva il percorso e mostra la richiesta.
            val prefs = this.prefs as SharedPreferences
            // apply stores the APK path under the key waiting asynchronously.
            prefs.edit().putString("waiting", file.absolutePath).apply()
            // The dialog is shown only when the activity is neither finishing nor destroyed, but
            // the path is saved either way.
            if (isActivityAlive()) {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.update_title)
                builder.setMessage(R.string.install_perm_required)
                // PermissionDialogListener gets 0 for the positive button and 1 for the negative
                // one, and that number selects its action.
                val positive = PermissionDialogListener(this, 0)
                builder.setPositiveButton(R.string.update_now, positive)
                val negative = PermissionDialogListener(this, 1)
                builder.setNegativeButton(R.string.update_later, negative)
                builder.create().show()
            }
            return
        }
        var sessionId = -1
        // runCatching cattura ogni Throwable: l'errore viene mostrato come toast.
        runCatching {
            val packageInstaller = activity.packageManager.packageInstaller
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
                setAppPackageName(activity.packageName)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ApiHelper.configureSession(this)
            }
            // The session id is also the PendingIntent request code below, so each session gets
            // its own broadcast intent instead of replacing another's under FLAG_UPDATE_CURRENT.
            sessionId = packageInstaller.createSession(params)
            packageInstaller.openSession(sessionId).use { session ->
                session.openWrite("base.apk", 0, file.length()).use { out ->
                    file.inputStream().use { inp -> inp.copyTo(out) }
                    // fsync forces the written bytes to storage before commit; the declared write
                    // length is the file's length.
                    session.fsync(out)
                }
                // L'esito dell'installazione arriva come broadcast a InstallReceiver.
                val pi = PendingIntent.getBroadcast(
                    activity, sessionId,
                    Intent(activity, InstallReceiver::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or
                            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0))
                // From API 31 the PendingIntent is created mutable, so the system can add the
                // install status extras to it. Any exception up to this point lands in onFailure.
                session.commit(pi.intentSender)
            }
        }.onFailure { ex ->
            // A session that the failure left behind is abandoned, so its staged data is freed.
            if (sessionId != -1) runCatching { activity.packageManager.packageInstaller.abandonSession(sessionId) }
            if (!isActivityAlive()) return
            // A missing exception message is shown as a question mark.
            showToast(activity.getString(R.string.install_failed, ex.message ?: "?"))
        }
    }

    /** Legge una sola volta il flag auto-init; senza flag usa l'impostazione
     *  di raccolta dati dell'app. */
    fun isAutoInitEnabled(): Boolean {
        // Synchronizing on this makes the first read and the subscribe happen only once, even with
        // concurrent callers.
        synchronized(this) {
            if (!checking) {
                // The result is cached in prefs. A null cache means neither preferences nor
                // manifest hold a flag, and every later call then consults the collection
                // settings.
                prefs = readAutoInitFlag()
                if (prefs == null) {
                    // Nessun flag salvato: registra il listener sugli eventi.
                    val worker = EventCallback(5)
                    (activity as EventHub).subscribe(worker)
                }
                checking = true
            }
            val enabled = prefs as Boolean?
            if (enabled != null) return enabled
            // Without a flag, the answer is the app's data collection setting, read under that
            // settings object's lock.
            val app = (messaging as FirebaseMessaging).firebaseApp
            app.ensureActive()
            val settings = app.settingsProvider.get() as CollectionSettings
            synchronized(settings) {
                return settings.enabled
            }
        }
    }

    /** Legge il flag auto-init dalle SharedPreferences, poi dai meta-data del manifest. */
    fun readAutoInitFlag(): Boolean? {
        val app = (messaging as FirebaseMessaging).firebaseApp
        app.ensureActive()
        val context: Context = app.context
        val pref = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
        // A value saved in preferences takes priority over the manifest meta-data.
        if (pref.contains("auto_init")) return pref.getBoolean("auto_init", false)
        try {
            val pm = context.packageManager
            if (pm != null) {
                val ai = pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                if (ai != null && ai.metaData != null &&
                    ai.metaData.containsKey("firebase_messaging_auto_init_enabled")) {
                    return ai.metaData.getBoolean("firebase_messaging_auto_init_enabled")
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // An unknown package name is treated as no flag at all.
            return null
        }
        return null
    }

    companion object {
        /**
         * Volatile, so a value written on one thread is seen by readers on another.
         */
        @JvmField @Volatile var pendingInstall: Intent? = null

        /**
         * Fetch del version.json (chiamata sincrona, da usare fuori dal main thread).
         */
        @JvmStatic
        @Throws(java.io.IOException::class, org.json.JSONException::class)
        fun fetchVersionInfo(): Release {
            // The timestamp query parameter, together with useCaches set to false, keeps a cache
            // from returning an older version description.
            val url = java.net.URL("https://updates.example/android/version.json?t=" + System.currentTimeMillis())
            val conn = url.openConnection() as java.net.HttpURLConnection
            // The connect timeout is 10 seconds and the read timeout 15 seconds; a timeout reaches
            // the caller as an IOException.
            conn.connectTimeout = 10000
            conn.readTimeout = 15000
            conn.useCaches = false
            try {
                val body = conn.inputStream.bufferedReader().readText()
                val obj = org.json.JSONObject(body)
                // versionCode, versionName, apk and sha256 are required and throw JSONException
                // when absent; sha256 is stored in lower case. size defaults to 0, notes to an
                // empty string and minVersionCode to 0.
                return Release(
                    obj.getInt("versionCode"),
                    obj.getString("versionName"),
                    obj.getString("apk"),
                    obj.getString("sha256").lowercase(),
                    obj.optLong("size"),
                    obj.optString("notes"),
                    obj.optInt("minVersionCode", 0)
                )
            } finally {
                // The connection is closed whether parsing succeeds or throws.
                conn.disconnect()
            }
        }
    }

    fun showToast(s: String) {
        // The cast needs an instance built with the activity constructor.
        Toast.makeText(activity as MainActivity, s, Toast.LENGTH_LONG).show()
    }
}
